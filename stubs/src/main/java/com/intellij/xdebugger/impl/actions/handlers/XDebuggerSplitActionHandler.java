// Stand-in for the host platform: what a debugger action does with the current session.
package com.intellij.xdebugger.impl.actions.handlers;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.platform.debugger.impl.shared.proxy.XDebugSessionProxy;

public abstract class XDebuggerSplitActionHandler {
  /** Whether the action is left out where the event happens. */
  public boolean isHidden(Project project, AnActionEvent event) {
    return false;
  }

  public abstract boolean isEnabled(XDebugSessionProxy session, DataContext dataContext);

  public abstract void perform(XDebugSessionProxy session, DataContext dataContext);
}
