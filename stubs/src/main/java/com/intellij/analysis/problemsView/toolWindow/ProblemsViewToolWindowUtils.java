// Stand-in for the host platform: the Problems tool window.
package com.intellij.analysis.problemsView.toolWindow;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

public final class ProblemsViewToolWindowUtils {
  private ProblemsViewToolWindowUtils() {}

  /** Shows the Problems tool window (its project errors tab) when one is registered. */
  public static void selectProjectErrorsTab(Project project) {
    ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Problems View");
    if (window != null) window.show();
  }
}
