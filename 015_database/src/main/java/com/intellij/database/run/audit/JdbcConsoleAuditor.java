/*
 * Forwards data request lifecycle events to a JDBC console. Job submission and completion refresh
 * the editor tab presentation of the console's file; request start and finish update the console
 * and then notify the request itself when it is a ConsoleDataRequest; transaction completion
 * passes the completed state to the console.
 */
package com.intellij.database.run.audit;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.util.DbUIUtil;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class JdbcConsoleAuditor implements DataAuditor {
  private final JdbcConsole myConsole;

  public JdbcConsoleAuditor(@NotNull JdbcConsole console) {
    myConsole = console;
  }

  @Override
  public void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
    updateFilePresentation();
  }

  @Override
  public void jobFinished(@NotNull DataRequest request, @NotNull DataProducer producer) {
    updateFilePresentation();
  }

  @Override
  public void requestStarted(@NotNull DataRequest.Context context) {
    // The console is updated before the request's own onStarted callback runs.
    myConsole.updateConsoleOnRequestStarted(context);
    if (context.request instanceof ConsoleDataRequest) {
      ((ConsoleDataRequest)context.request).onStarted();
    }
  }

  @Override
  public void requestFinished(@NotNull DataRequest.Context context) {
    myConsole.updateConsoleOnRequestFinished(context);
    if (context.request instanceof ConsoleDataRequest) {
      ((ConsoleDataRequest)context.request).onFinished();
    }
  }

  @Override
  public void txCompleted(@NotNull DataRequest.Context context, @NotNull TxEvent event) {
    // Only event.completed reaches the console; the context is not used.
    myConsole.updateConsoleOnTxCompleted(event.completed);
  }

  private void updateFilePresentation() {
    // Runs later on the UI thread if needed, so the project may be disposed by then and is checked
    // inside the task.
    DbUIUtil.invokeLaterIfNeeded(() -> {
      Project project = myConsole.getProject();
      if (!project.isDisposed()) {
        FileEditorManagerEx.getInstanceEx(project).updateFilePresentation(myConsole.getVirtualFile());
      }
    });
  }
}
