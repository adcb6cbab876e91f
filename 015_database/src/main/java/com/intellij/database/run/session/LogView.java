// Stand-in for the data grid platform: the output view of a session or console: its tabs in a run layout (log, results).
package com.intellij.database.run.session;

import com.intellij.database.datagrid.ConsoleLogger;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public interface LogView<T extends LogViewOwner> extends Disposable, UiDataProvider {
  /** What a piece of output is. */
  enum OutputType { LOG, INFO, QUERY_OUTPUT, ERROR, RESULT_SET }

  @NotNull Project getProject();

  @NotNull T getTarget();

  @NotNull RunnerLayoutUi getUi();

  @NotNull Content getContent();

  /** The tab with the log (the console's output). */
  @Nullable Content getOutputContent();

  void ensureContentInitialized();

  boolean isValid();

  boolean isEmpty();

  @NotNull Promise<Void> show(boolean toSelect, boolean withFocus, @Nullable OutputType type);

  /** Shows the view as it is, with no output of a type brought forward. */
  default @NotNull Promise<Void> show(boolean toSelect, boolean withFocus) {
    return show(toSelect, withFocus, null);
  }

  /** A request is about to be run: the view gets ready to show it. */
  default void beforeExecution() {
  }

  /** The title of the view's console. */
  default void setConsoleTitle(@NotNull String title) {
  }

  /** Where the view logs the statements run and their messages (null: it has no log console). */
  default @Nullable ConsoleLogger getHistoryLogger() {
    return null;
  }

  /** Logs the statement of the request in the view's console. */
  default void addRequestToHistory(@NotNull DataRequest.Context context) {
  }
}
