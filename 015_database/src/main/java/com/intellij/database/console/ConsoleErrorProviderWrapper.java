/*
 * Forwards each DataAuditor callback from a console to an error provider chosen by the data
 * source's DBMS. Every method first calls getDelegate, which looks up the
 * ConsoleErrorProviderFactory registered for that DBMS and asks it to create a provider for this
 * project and data source. The method then passes its arguments through unchanged. When no factory
 * matches the DBMS, or the factory returns null, the callback does nothing.
 */
package com.intellij.database.console;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.connection.throwable.info.WarningInfo;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConsoleErrorProviderWrapper implements DataAuditor {

  /**
   * Passed to the factory alongside the data source; the wrapper uses it for nothing else.
   */
  @NotNull
  private final Project project;

  /**
   * Supplies both the DBMS used to pick the factory and the data source handed to
   * createErrorProvider.
   */
  @NotNull
  private final LocalDataSource dataSource;

  public ConsoleErrorProviderWrapper(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    this.project = project;
    this.dataSource = dataSource;
  }

  /**
   * The delegate is resolved anew on each call rather than stored in a field, so it follows the
   * data source's current DBMS. It returns null both when no factory matches and when the factory
   * yields no provider, and callers treat the two cases alike.
   */
  private DataAuditor getDelegate() {
    ConsoleErrorProviderFactory factory = ConsoleErrorProviderFactory.EP.forDbms(dataSource.getDbms());
    return factory == null ? null : factory.createErrorProvider(project, dataSource);
  }

  @Override
  public void print(DataRequest.@NotNull Context context, @Nullable String message) {
    // Each callback gets its own delegate from getDelegate, so print, warn, error and the rest do
    // not share one instance through this wrapper.
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.print(context, message);
  }

  @Override
  public void print(DataRequest.@NotNull Context context, @Nullable String message, @Nullable String messageId) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.print(context, message, messageId);
  }

  @Override
  public void warn(DataRequest.@NotNull Context context, @NotNull WarningInfo warningInfo) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.warn(context, warningInfo);
  }

  @Override
  public void error(DataRequest.@NotNull Context context, @NotNull ErrorInfo errorInfo) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.error(context, errorInfo);
  }

  @Override
  public void beforeStatement(DataRequest.@NotNull Context context) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.beforeStatement(context);
  }

  @Override
  public void afterStatement(DataRequest.@NotNull Context context) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.afterStatement(context);
  }

  @Override
  public void updateCountReceived(DataRequest.@NotNull Context context, int updateCount) {
    DataAuditor delegate = getDelegate();
    // The update count is passed through untouched; no range check happens here.
    if (delegate != null) delegate.updateCountReceived(context, updateCount);
  }

  @Override
  public void fetchStarted(DataRequest.@NotNull Context context, int index) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.fetchStarted(context, index);
  }

  @Override
  public void fetchFinished(DataRequest.@NotNull Context context, int index, int rowCount) {
    DataAuditor delegate = getDelegate();
    // Index and row count are forwarded as given, with no validation in the wrapper.
    if (delegate != null) delegate.fetchFinished(context, index, rowCount);
  }

  @Override
  public void requestStarted(DataRequest.@NotNull Context context) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.requestStarted(context);
  }

  @Override
  public void requestFinished(DataRequest.@NotNull Context context) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.requestFinished(context);
  }

  @Override
  public void txCompleted(DataRequest.@NotNull Context context, @NotNull TxEvent event) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.txCompleted(context, event);
  }

  @Override
  public void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.jobSubmitted(request, producer);
  }

  @Override
  public void jobFinished(@NotNull DataRequest request, @NotNull DataProducer producer) {
    DataAuditor delegate = getDelegate();
    if (delegate != null) delegate.jobFinished(request, producer);
  }

  @Override
  public void requestCancelStarted(DataRequest.@NotNull Context context, DataRequest.@Nullable Cancel cancelRequest) {
    DataAuditor delegate = getDelegate();
    // cancelRequest may be null and is forwarded as is; the wrapper does not check it.
    if (delegate != null) delegate.requestCancelStarted(context, cancelRequest);
  }
}
