// Stand-in for the host platform: a debugger action that hands the current session to its handler.
package com.intellij.xdebugger.impl.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.platform.debugger.impl.shared.proxy.XDebugSessionProxy;
import com.intellij.xdebugger.impl.actions.handlers.XDebuggerSplitActionHandler;
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil;

public abstract class XDebuggerActionBase extends AnAction {
  protected abstract XDebuggerSplitActionHandler getHandler();

  /** Shown unless the handler hides it; enabled while there is a session the handler takes. */
  @Override
  public void update(AnActionEvent e) {
    Project project = e.getProject();
    boolean hidden = project == null || getHandler().isHidden(project, e);
    XDebugSessionProxy session = hidden ? null : DebuggerUIUtil.getSessionProxy(e);
    e.getPresentation().setVisible(!hidden);
    e.getPresentation().setEnabled(session != null && getHandler().isEnabled(session, e.getDataContext()));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    XDebugSessionProxy session = DebuggerUIUtil.getSessionProxy(e);
    if (session != null) getHandler().perform(session, e.getDataContext());
  }
}
