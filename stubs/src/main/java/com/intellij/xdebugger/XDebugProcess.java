// Stand-in for the host platform: the debugger UI's side of a debugger backend.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XSuspendContext;

/**
 * What a debugger backend does for its session: breakpoints, stepping, resuming, pausing and stopping. The session
 * calls these when the user (here: a typed command) asks.
 */
public abstract class XDebugProcess {
  private final XDebugSession session;
  private ProcessHandler processHandler;

  protected XDebugProcess(XDebugSession session) {
    this.session = session;
  }

  public XDebugSession getSession() {
    return session;
  }

  /** The handlers that set the breakpoints of their types in the backend. */
  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new XBreakpointHandler<?>[0];
  }

  /** Called once the session has been made and its breakpoints registered. */
  public void sessionInitialized() {
  }

  public void startPausing() {
  }

  public void startStepOver(XSuspendContext context) {
  }

  public void startStepInto(XSuspendContext context) {
  }

  public void startStepOut(XSuspendContext context) {
  }

  public void resume(XSuspendContext context) {
  }

  public void stop() {
  }

  public XDebuggerEvaluator getEvaluator() {
    return null;
  }

  protected ProcessHandler doGetProcessHandler() {
    return null;
  }

  /** The process the session shows and stops. */
  public ProcessHandler getProcessHandler() {
    if (processHandler == null) processHandler = doGetProcessHandler();
    return processHandler;
  }

  /** The console of the session's process; null for none. */
  public ConsoleView createConsole() {
    return null;
  }
}
