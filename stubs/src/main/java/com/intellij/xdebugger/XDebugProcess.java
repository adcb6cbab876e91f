// Stand-in for the host platform: the debugger UI's side of a debugger backend.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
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

  /** A step into that also enters what a plain step into skips; the same as a step into unless the backend says otherwise. */
  public void startForceStepInto(XSuspendContext context) {
    startStepInto(context);
  }

  /** Runs until the position is reached; the backends that support it override this. */
  public void runToPosition(XSourcePosition position, XSuspendContext context) {
  }

  /** Whether the session registers the breakpoints when it starts; false: the backend asks for them (XDebugSession.initBreakpoints). */
  public boolean checkCanInitBreakpoints() {
    return true;
  }

  /** What edits the expressions typed for this backend; null for plain text. */
  public com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider getEditorsProvider() {
    return null;
  }

  public void resume(XSuspendContext context) {
  }

  public void stop() {
  }

  /** Stops the backend; the promise is done once it has stopped. */
  public org.jetbrains.concurrency.Promise<Object> stopAsync() {
    stop();
    return org.jetbrains.concurrency.Promises.resolvedPromise();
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
  public ExecutionConsole createConsole() {
    return null;
  }

  /** What adds the backend's own tabs to the session's layout. */
  public com.intellij.xdebugger.ui.XDebugTabLayouter createTabLayouter() {
    return new com.intellij.xdebugger.ui.XDebugTabLayouter();
  }
}
