// Stand-in for the host platform.
package com.intellij.openapi.progress;

/** What a progress indicator shows of its task: title, cancel texts, whether it can be cancelled. */
public interface TaskInfo {
  String getTitle();

  String getCancelText();

  String getCancelTooltipText();

  boolean isCancellable();
}
