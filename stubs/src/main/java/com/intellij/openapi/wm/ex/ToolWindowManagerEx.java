// Stand-in for the host platform: the tool window manager with the host's extras.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;

public abstract class ToolWindowManagerEx extends ToolWindowManager {
  public static ToolWindowManagerEx getInstanceEx(Project project) {
    return (ToolWindowManagerEx)ToolWindowManager.getInstance(project);
  }
}
