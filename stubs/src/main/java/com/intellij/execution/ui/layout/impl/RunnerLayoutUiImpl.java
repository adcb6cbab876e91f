// Stand-in for the host platform: the layout of a run session's tabs, with the options the host's layout has.
package com.intellij.execution.ui.layout.impl;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.project.Project;

public class RunnerLayoutUiImpl extends RunnerLayoutUi.Impl {
  private boolean myLeftToolbarVisible = true;
  private boolean myContentToolbarBefore = true;
  private final Layout myLayout = new Layout();

  public RunnerLayoutUiImpl(Project project, String sessionName) {
    super(project, sessionName);
  }

  public void setLeftToolbarVisible(boolean visible) {
    myLeftToolbarVisible = visible;
  }

  public void setContentToolbarBefore(boolean before) {
    myContentToolbarBefore = before;
  }

  public Layout getLayout() {
    return myLayout;
  }

  /** Whether the tab labels show. */
  public static final class Layout {
    private boolean myTabLabelsHidden;

    public void setTabLabelsHidden(boolean hidden) {
      myTabLabelsHidden = hidden;
    }

    public boolean isTabLabelsHidden() {
      return myTabLabelsHidden;
    }
  }
}
