// Stand-in for the host platform: the debugger session of the debugger UI.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;

/** One debug session of a project. */
public interface XDebugSession {
  Project getProject();

  XDebugProcess getDebugProcess();

  String getSessionName();

  RunProfile getRunProfile();

  /** Whether the debugged program is stopped at a place (a breakpoint, a step's end, a signal). */
  boolean isSuspended();

  default boolean isPaused() {
    return isSuspended();
  }

  boolean isStopped();

  XSuspendContext getSuspendContext();

  XStackFrame getCurrentStackFrame();

  XSourcePosition getCurrentPosition();

  /** The backend tells that the program stopped at a place. */
  void positionReached(XSuspendContext suspendContext);

  /** The backend tells that the program stopped at a breakpoint; false means: go on (a condition was false). */
  boolean breakpointReached(XBreakpoint<?> breakpoint, String evaluatedLogExpression, XSuspendContext suspendContext);

  /** The backend tells that the program runs again. */
  void sessionResumed();

  void resume();

  void pause();

  void stepOver(boolean ignoreBreakpoints);

  void stepInto();

  void stepOut();

  void stop();

  void addSessionListener(XDebugSessionListener listener);

  ConsoleView getConsoleView();

  /** The layout of the session's tab; null where the session has no tab. */
  RunnerLayoutUi getUI();

  RunContentDescriptor getRunContentDescriptor();

  void reportMessage(String message, MessageType type);

  default void reportError(String message) {
    reportMessage(message, MessageType.ERROR);
  }
}
