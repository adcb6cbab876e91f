// Stand-in for the host platform: the debugger UI's sessions and breakpoints of a project.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;

/** The debug sessions of a project and its breakpoints. */
public abstract class XDebuggerManager {
  public static XDebuggerManager getInstance(Project project) {
    return XDebuggerManagerImpl.forProject(project);
  }

  public abstract XBreakpointManager getBreakpointManager();

  public abstract XDebugSession[] getDebugSessions();

  public abstract XDebugSession getCurrentSession();

  /** Makes a session for an execution, lets the starter make its process, and starts it. */
  public abstract XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException;

  /** A builder of a session whose process the starter makes. */
  public XDebugSessionBuilder newSessionBuilder(XDebugProcessStarter starter) {
    return new XDebugSessionBuilder(this, starter);
  }

  /** The same, for a session that runs no configuration. */
  public abstract XDebugSession startSessionAndShowTab(String sessionName, com.intellij.execution.ui.RunContentDescriptor contentToReuse,
                                                       XDebugProcessStarter starter) throws ExecutionException;
}
