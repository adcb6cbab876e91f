// Stand-in for the host platform: helpers of the debugger UI.
package com.intellij.xdebugger.impl.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.platform.debugger.impl.shared.proxy.XDebugSessionProxy;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

public final class DebuggerUIUtil {
  private DebuggerUIUtil() {}

  /** A popup that shows the component (a value's full view), with the action of its toolbar if given. */
  public static com.intellij.openapi.ui.popup.JBPopup createValuePopup(Project project, javax.swing.JComponent component,
                                                                      com.intellij.openapi.actionSystem.AnAction toolbarAction) {
    return com.intellij.openapi.ui.popup.JBPopupFactory.getInstance().createComponentPopupBuilder(component, null).createPopup();
  }

  /** The current debug session of the event's project, or null. */
  public static XDebugSessionProxy getSessionProxy(AnActionEvent event) {
    Project project = event.getProject();
    XDebugSession session = project == null ? null : XDebuggerManager.getInstance(project).getCurrentSession();
    return session == null ? null : new XDebugSessionProxy.Monolith(session);
  }
}
