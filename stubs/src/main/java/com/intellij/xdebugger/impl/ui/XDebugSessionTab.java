// Stand-in for the host platform: the tab of a debug session.
package com.intellij.xdebugger.impl.ui;

import com.intellij.execution.ui.RunnerLayoutUi;

/** The session's tab: its layout of contents. */
public class XDebugSessionTab {
  private final RunnerLayoutUi ui;

  public XDebugSessionTab(RunnerLayoutUi ui) {
    this.ui = ui;
  }

  public RunnerLayoutUi getUi() {
    return ui;
  }
}
