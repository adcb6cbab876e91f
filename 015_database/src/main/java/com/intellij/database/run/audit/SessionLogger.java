// Stand-in for the data grid platform: writes what a session does (statements, messages, warnings, errors) to its log view.
package com.intellij.database.run.audit;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.connection.throwable.info.WarningInfo;
import com.intellij.database.datagrid.ConsoleLogger;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.run.session.LogView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionLogger implements DataAuditor {
  protected final LogView<?> myView;

  public SessionLogger(@NotNull LogView<?> view) {
    myView = view;
  }

  private @Nullable ConsoleLogger logger() {
    return myView.getHistoryLogger();
  }

  private void later(@NotNull Runnable r) {
    ApplicationManager.getApplication().invokeLater(r);
  }

  /** Requests that are not logged at all. */
  protected boolean skipJob(@NotNull DataRequest request) {
    return false;
  }

  /** Whether the view is shown when the request starts. */
  protected boolean shouldActivate(@NotNull DataRequest request) {
    return false;
  }

  protected boolean shouldFocusOnError(@NotNull DataRequest.Context context) {
    return true;
  }

  protected boolean shouldShowOnAttention(@NotNull DataRequest.Context context) {
    return shouldFocusOnError(context);
  }

  /** The view is not shown: the user is told by a notification. */
  protected void bringAttentionByNotification(@NotNull DataRequest.Context context) {
    Notifications.Bus.notify(new Notification("Database", myView.getContent().getDisplayName(), "There are errors in the output", NotificationType.WARNING),
                             myView.getProject());
  }

  @Override
  public void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
    if (skipJob(request)) return;
    if (shouldActivate(request)) later(() -> myView.show(false, false, LogView.OutputType.LOG));
  }

  @Override
  public void beforeStatement(@NotNull DataRequest.Context context) {
    if (skipJob(context.request)) return;
    later(() -> myView.addRequestToHistory(context));
  }

  @Override
  public void print(@NotNull DataRequest.Context context, @Nullable String message) {
    ConsoleLogger logger = logger();
    if (logger == null || message == null || skipJob(context.request)) return;
    later(() -> logger.println(message, ConsoleViewContentType.NORMAL_OUTPUT));
  }

  @Override
  public void warn(@NotNull DataRequest.Context context, @NotNull WarningInfo info) {
    ConsoleLogger logger = logger();
    if (logger == null || skipJob(context.request)) return;
    later(() -> logger.println(info.getMessage(), ConsoleViewContentType.LOG_WARNING_OUTPUT));
  }

  @Override
  public void error(@NotNull DataRequest.Context context, @NotNull ErrorInfo errorInfo) {
    ConsoleLogger logger = logger();
    if (logger != null) later(() -> logger.println(errorInfo.getMessage(), ConsoleViewContentType.ERROR_OUTPUT));
    if (shouldShowOnAttention(context)) {
      later(() -> myView.show(false, shouldFocusOnError(context), LogView.OutputType.ERROR));
    }
    else {
      bringAttentionByNotification(context);
    }
  }
}
