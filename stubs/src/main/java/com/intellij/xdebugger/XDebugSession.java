// Stand-in for the host platform: the debugger session of the debugger UI.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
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

  default void reportMessage(String message, MessageType type) {
    reportMessage(message, type, null);
  }

  /** A message with links (the listener hears their clicks). */
  default void reportMessage(String message, MessageType type, javax.swing.event.HyperlinkListener listener) {
  }

  /** The environment the session was started in, or null. */
  default com.intellij.execution.runners.ExecutionEnvironment getExecutionEnvironment() {
    return null;
  }

  default XSourcePosition getTopFramePosition() {
    return getCurrentPosition();
  }

  default void setCurrentStackFrame(com.intellij.xdebugger.frame.XExecutionStack executionStack, XStackFrame frame, boolean isTopFrame) {
  }

  default void forceStepInto() {
    stepInto();
  }

  /** Whether the session debugs two kinds of code at once (this host's sessions debug one). */
  default boolean isMixedMode() {
    return false;
  }

  default void runToPosition(XSourcePosition position, boolean ignoreBreakpoints) {
  }

  default <V extends com.intellij.xdebugger.stepping.XSmartStepIntoVariant> void smartStepInto(com.intellij.xdebugger.stepping.XSmartStepIntoHandler<V> handler, V variant) {
    handler.startStepInto(variant);
  }

  default void updateExecutionPosition() {
  }

  default void showExecutionPoint() {
  }

  default void setBreakpointMuted(boolean muted) {
  }

  default boolean areBreakpointsMuted() {
    return false;
  }

  default void updateBreakpointPresentation(XLineBreakpoint<?> breakpoint, javax.swing.Icon icon, String errorMessage) {
  }

  /** Adds the listener until the parent is disposed. */
  default void addSessionListener(XDebugSessionListener listener, com.intellij.openapi.Disposable parentDisposable) {
    addSessionListener(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> removeSessionListener(listener));
  }

  void removeSessionListener(XDebugSessionListener listener);

  /** Registers the project's breakpoints with the process's handlers (for a process whose checkCanInitBreakpoints is false). */
  default void initBreakpoints() {
  }

  /** The backend tells that a breakpoint was set in the program. */
  default void setBreakpointVerified(XLineBreakpoint<?> breakpoint) {
  }

  /** The backend tells that a breakpoint could not be set; the message says why (or null). */
  default void setBreakpointInvalid(XLineBreakpoint<?> breakpoint, String errorMessage) {
  }

  /** Shows the frames and variables again (this host shows them on request only). */
  default void rebuildViews() {
  }

  /** Whether the pause action is offered (the pause command is always there). */
  default void setPauseActionSupported(boolean isSupported) {
  }

  default void reportError(String message) {
    reportMessage(message, MessageType.ERROR);
  }
}
