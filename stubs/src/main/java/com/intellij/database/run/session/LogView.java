// Stand-in for the data grid platform: the output view of a database session or console: its tabs in a run layout (log, results).
package com.intellij.database.run.session;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;

public interface LogView<T> extends Disposable {
  /** What a piece of output is. */
  enum OutputType { LOG, INFO, QUERY_OUTPUT, ERROR, RESULT_SET }

  Project getProject();

  T getOwner();

  RunnerLayoutUi getUi();

  Content getContent();

  void ensureContentInitialized();

  boolean isValid();

  boolean isEmpty();

  void show();
}
