/*
 * Logs database session activity to a log view, deciding which data requests are recorded and when
 * the view is activated, focused or shown for attention. When a request's owner is a
 * VisibleDatabaseSessionClient, that client's own preferences decide activation, focus and
 * attention; otherwise the base logger's choice applies. A request carrying SILENT_REQUEST set to
 * TRUE is kept out of the log and never shown for attention. The view must be a DatabaseLogView,
 * whose shouldActivateForOutput gates logging, attention and notifications for each owner.
 */
package com.intellij.database.run.audit;

import com.intellij.database.console.JdbcConsoleBase;
import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import com.intellij.database.console.session.DatabaseLogView;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.debugger.SqlDebugAuxiliaryRequest;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.run.session.LogView;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Key;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.ObjectUtils;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class DatabaseSessionLogger extends SessionLogger {
  /**
   * User data flag on a request; only an explicit TRUE silences it, so absent or FALSE leaves the
   * request logged.
   */
  public static final Key<Boolean> SILENT_REQUEST = Key.create("SILENT_REQUEST");

  public DatabaseSessionLogger(@NotNull LogView<?> view) {
    super(view);
  }

  @Override
  public void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
    // View preparation is queued on the UI thread with default modality and skipped if the target
    // is no longer valid, while super.jobSubmitted below runs at once without waiting for it.
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), () -> {
      if (!myView.getTarget().isValid()) return;
      myView.ensureContentInitialized();
      myView.beforeExecution();
    });
    super.jobSubmitted(request, producer);
  }

  @Override
  protected boolean skipJob(@NotNull DataRequest request) {
    // A request is dropped from the log if any condition holds, so a Cancel is skipped even from a
    // visible client; a SchemaSwitchRequest is skipped unless forced, so a forced switch is still
    // logged.
    return super.skipJob(request) ||
           request instanceof SqlDebugAuxiliaryRequest ||
           Boolean.TRUE.equals(SILENT_REQUEST.get(request)) ||
           request instanceof DataRequest.Cancel ||
           request instanceof DataRequest.Disconnect ||
           !shouldShowView(request.owner) ||
           request instanceof DataRequest.TxRequest ||
           request instanceof DataRequest.SchemaSwitchRequest && !((DataRequest.SchemaSwitchRequest)request).forced ||
           SessionsUtil.isInternalOwner(request.owner);
  }

  @Override
  protected boolean shouldActivate(@NotNull DataRequest request) {
    DataRequest.Owner owner = request.owner;
    // In notebook mode, a console request that produces a result set returns false, so the log
    // view is not activated for it.
    if (owner instanceof JdbcConsoleBase && ((JdbcConsoleBase)owner).isNotebookMode()) {
      ConsoleDataRequest cdr = ObjectUtils.tryCast(request, ConsoleDataRequest.class);
      if (cdr != null && cdr.produceResultSet()) return false;
    }
    // A visible client's getShowOnActivity wins outright; only owners that are not such clients
    // reach the base implementation.
    return getClient(owner).map(c -> c.getShowOnActivity()).orElseGet(() -> super.shouldActivate(request));
  }

  @Override
  protected boolean shouldFocusOnError(@NotNull DataRequest.Context context) {
    return getClient(context.request.owner).map(c -> c.focusOnError(context)).orElseGet(() -> super.shouldFocusOnError(context));
  }

  protected boolean shouldShowOnAttention(@NotNull DataRequest.Context context) {
    // All three checks must pass: the view accepts output for the owner, the request is not
    // silent, and the client (or fallback) agrees.
    return shouldShowView(context) && !Boolean.TRUE.equals(SILENT_REQUEST.get(context.request)) &&
           getClient(context.request.owner).map(c -> c.showOnAttention(context)).orElseGet(() -> super.shouldFocusOnError(context));
  }

  @Override
  protected void bringAttentionByNotification(@NotNull DataRequest.Context context) {
    // Notifications are suppressed for owners whose view does not want output.
    if (shouldShowView(context)) {
      super.bringAttentionByNotification(context);
    }
  }

  private static @NotNull Optional<VisibleDatabaseSessionClient> getClient(@NotNull DataRequest.Owner owner) {
    // tryCast yields null for owners that are not visible clients, giving an empty Optional and
    // the fallback path.
    return Optional.ofNullable(ObjectUtils.tryCast(owner, VisibleDatabaseSessionClient.class));
  }

  private boolean shouldShowView(@NotNull DataRequest.Context context) {
    return shouldShowView(context.request.owner);
  }

  private boolean shouldShowView(@NotNull DataRequest.Owner owner) {
    return getView().shouldActivateForOutput(owner);
  }

  private @NotNull DatabaseLogView<?> getView() {
    // Throws ClassCastException if the logger was built with a view that is not a DatabaseLogView.
    return (DatabaseLogView<?>)myView;
  }
}
