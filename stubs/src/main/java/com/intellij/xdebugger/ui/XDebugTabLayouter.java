// Stand-in for the host platform: what a debugger backend adds to its session's tabs.
package com.intellij.xdebugger.ui;

import com.intellij.execution.ui.RunnerLayoutUi;

/** The session asks its process's layouter, once its layout is made, to add the backend's own tabs. */
public class XDebugTabLayouter {
  /** Adds the backend's tabs (none by default). */
  public void registerAdditionalContent(RunnerLayoutUi ui) {
  }
}
