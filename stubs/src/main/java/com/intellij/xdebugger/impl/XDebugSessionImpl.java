// Stand-in for the host platform: the debugger session of the debugger UI.
package com.intellij.xdebugger.impl;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;

/** A debug session; a read-only one (a core dump) cannot be resumed or changed. */
// It keeps the state the backend reports (suspended at a place, running, stopped), hands the user's requests to the
// debug process and registers the project's breakpoints with the process's handlers. The typed commands wait on its
// state changes.
public class XDebugSessionImpl implements XDebugSession {
  private final Project project;
  private volatile boolean readOnly;

  public XDebugSessionImpl(Project project) {
    this.project = project;
  }

  @Override
  public Project getProject() {
    return project;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  private final java.util.List<com.intellij.xdebugger.XDebugSessionListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final java.util.List<String> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final Object stateLock = new Object();
  private com.intellij.execution.runners.ExecutionEnvironment environment;
  private XDebuggerManagerImpl manager;
  private String sessionName = "Debug";
  private com.intellij.xdebugger.XDebugProcess debugProcess;
  private com.intellij.execution.ui.ConsoleView console;
  private com.intellij.execution.ui.RunnerLayoutUi ui;
  private com.intellij.execution.ui.RunContentDescriptor descriptor;
  private volatile com.intellij.xdebugger.frame.XSuspendContext suspendContext;
  private volatile com.intellij.xdebugger.frame.XStackFrame currentFrame;
  private volatile com.intellij.xdebugger.breakpoints.XBreakpoint<?> lastBreakpoint;
  private volatile boolean stopped;
  private int stateVersion;
  private final com.intellij.xdebugger.breakpoints.XBreakpointListener<com.intellij.xdebugger.breakpoints.XBreakpoint<?>> breakpointListener =
    new com.intellij.xdebugger.breakpoints.XBreakpointListener<>() {
      @Override
      public void breakpointAdded(com.intellij.xdebugger.breakpoints.XBreakpoint<?> breakpoint) {
        handle(breakpoint, true);
      }

      @Override
      public void breakpointRemoved(com.intellij.xdebugger.breakpoints.XBreakpoint<?> breakpoint) {
        handle(breakpoint, false);
      }
    };

  public XDebugSessionImpl(com.intellij.execution.runners.ExecutionEnvironment environment, XDebuggerManagerImpl manager, String sessionName) {
    this(manager.getProject());
    this.environment = environment;
    this.manager = manager;
    if (sessionName != null) this.sessionName = sessionName;
  }

  /** Takes the process the starter made: its console, its breakpoints, the end of its process; then lets it start. */
  public void init(com.intellij.xdebugger.XDebugProcess process) {
    debugProcess = process;
    console = process.createConsole() instanceof com.intellij.execution.ui.ConsoleView view ? view : null;
    ui = new com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl(project, sessionName);
    process.createTabLayouter().registerAdditionalContent(ui);
    uiWaiters.forEach(callback -> callback.accept(ui));
    uiWaiters.clear();
    descriptor = new com.intellij.execution.ui.RunContentDescriptor(sessionName);
    if (process.checkCanInitBreakpoints()) initBreakpoints();
    com.intellij.execution.process.ProcessHandler handler = process.getProcessHandler();
    if (handler != null) {
      handler.addProcessListener(new com.intellij.execution.process.ProcessListener() {
        @Override
        public void processTerminated(com.intellij.execution.process.ProcessEvent event) {
          stopped();
        }
      });
    }
    process.sessionInitialized();
    if (handler != null) handler.startNotify();
  }

  private boolean breakpointsInitialized;
  private volatile boolean stopping;
  private final java.util.Map<com.intellij.xdebugger.breakpoints.XBreakpoint<?>, String> breakpointStates = new java.util.concurrent.ConcurrentHashMap<>();

  @Override
  public void initBreakpoints() {
    if (manager == null || breakpointsInitialized) return;
    breakpointsInitialized = true;
    for (com.intellij.xdebugger.breakpoints.XBreakpoint<?> breakpoint : manager.getBreakpointManager().getAllBreakpoints()) handle(breakpoint, true);
    manager.getBreakpointManager().addBreakpointListener(breakpointListener);
  }

  @Override
  public void setBreakpointVerified(com.intellij.xdebugger.breakpoints.XLineBreakpoint<?> breakpoint) {
    breakpointStates.put(breakpoint, "verified");
  }

  @Override
  public void setBreakpointInvalid(com.intellij.xdebugger.breakpoints.XLineBreakpoint<?> breakpoint, String errorMessage) {
    breakpointStates.put(breakpoint, errorMessage == null ? "invalid" : "invalid: " + errorMessage);
  }

  /** What the backend told of the breakpoint ("verified", "invalid: ..."), or null. */
  public String getBreakpointState(com.intellij.xdebugger.breakpoints.XBreakpoint<?> breakpoint) {
    return breakpointStates.get(breakpoint);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void handle(com.intellij.xdebugger.breakpoints.XBreakpoint<?> breakpoint, boolean add) {
    if (debugProcess == null || stopped || (add && !breakpoint.isEnabled())) return;
    for (com.intellij.xdebugger.breakpoints.XBreakpointHandler handler : debugProcess.getBreakpointHandlers()) {
      if (!handler.getBreakpointTypeClass().isInstance(breakpoint.getType())) continue;
      if (add) handler.registerBreakpoint(breakpoint);
      else handler.unregisterBreakpoint(breakpoint, false);
    }
  }

  private void stopped() {
    if (stopped) return;
    stopped = true;
    suspendContext = null;
    currentFrame = null;
    if (manager != null) manager.getBreakpointManager().removeBreakpointListener(breakpointListener);
    for (com.intellij.xdebugger.XDebugSessionListener l : listeners) l.sessionStopped();
    changed();
  }

  private void changed() {
    synchronized (stateLock) {
      stateVersion++;
      stateLock.notifyAll();
    }
  }

  /** The number of state changes so far. */
  public int getStateVersion() {
    synchronized (stateLock) {
      return stateVersion;
    }
  }

  /** Waits until the state changes after the given version (or the time is over); true if it did. */
  public boolean waitForStateChange(int sinceVersion, long timeoutMillis) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMillis;
    synchronized (stateLock) {
      while (stateVersion == sinceVersion) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) return false;
        stateLock.wait(left);
      }
      return true;
    }
  }

  /** Waits until the program is suspended or the session stopped (or the time is over). */
  /** Waits until the session has ended; false if the time ran out first. */
  public boolean waitForStop(long timeoutMillis) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMillis;
    synchronized (stateLock) {
      while (!stopped) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) return false;
        stateLock.wait(left);
      }
      return true;
    }
  }

  public boolean waitForSuspendOrStop(long timeoutMillis) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMillis;
    synchronized (stateLock) {
      while (!stopped && suspendContext == null) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) return false;
        stateLock.wait(left);
      }
      return true;
    }
  }

  /** The breakpoint of the last stop, or null when the program stopped elsewhere. */
  public com.intellij.xdebugger.breakpoints.XBreakpoint<?> getLastBreakpoint() {
    return lastBreakpoint;
  }

  /** The messages the backend reported, in order. */
  public java.util.List<String> getMessages() {
    return messages;
  }

  public com.intellij.execution.runners.ExecutionEnvironment getExecutionEnvironment() {
    return environment;
  }

  @Override
  public com.intellij.xdebugger.XDebugProcess getDebugProcess() {
    return debugProcess;
  }

  @Override
  public String getSessionName() {
    return sessionName;
  }

  @Override
  public com.intellij.execution.configurations.RunProfile getRunProfile() {
    return environment == null ? null : environment.getRunProfile();
  }

  @Override
  public boolean isSuspended() {
    return suspendContext != null;
  }

  @Override
  public boolean isStopped() {
    return stopped;
  }

  @Override
  public com.intellij.xdebugger.frame.XSuspendContext getSuspendContext() {
    return suspendContext;
  }

  @Override
  public com.intellij.xdebugger.frame.XStackFrame getCurrentStackFrame() {
    return currentFrame;
  }

  /** Makes another frame of the stopped program the current one (what variables and evaluate use). */
  public void setCurrentStackFrame(com.intellij.xdebugger.frame.XStackFrame frame) {
    currentFrame = frame;
  }

  @Override
  public com.intellij.xdebugger.XSourcePosition getCurrentPosition() {
    com.intellij.xdebugger.frame.XStackFrame frame = currentFrame;
    return frame == null ? null : frame.getSourcePosition();
  }

  @Override
  public void positionReached(com.intellij.xdebugger.frame.XSuspendContext context) {
    suspended(context, null);
  }

  @Override
  public boolean breakpointReached(com.intellij.xdebugger.breakpoints.XBreakpoint<?> breakpoint, String evaluatedLogExpression,
                                   com.intellij.xdebugger.frame.XSuspendContext context) {
    if (evaluatedLogExpression != null && console != null) {
      console.print(evaluatedLogExpression + "\n", com.intellij.execution.ui.ConsoleViewContentType.SYSTEM_OUTPUT);
    }
    suspended(context, breakpoint);
    return true;
  }

  private void suspended(com.intellij.xdebugger.frame.XSuspendContext context, com.intellij.xdebugger.breakpoints.XBreakpoint<?> breakpoint) {
    if (stopped) return;
    com.intellij.xdebugger.frame.XExecutionStack stack = context.getActiveExecutionStack();
    lastBreakpoint = breakpoint;
    currentFrame = stack == null ? null : stack.getTopFrame();
    suspendContext = context;
    for (com.intellij.xdebugger.XDebugSessionListener l : listeners) l.sessionPaused();
    changed();
  }

  @Override
  public void sessionResumed() {
    suspendContext = null;
    currentFrame = null;
    for (com.intellij.xdebugger.XDebugSessionListener l : listeners) l.sessionResumed();
    changed();
  }

  /** The suspend context the user's request acts on, after the session is marked running; null if not suspended. */
  private com.intellij.xdebugger.frame.XSuspendContext beforeResume() {
    com.intellij.xdebugger.frame.XSuspendContext context = suspendContext;
    if (context == null || stopped) return null;
    if (readOnly) throw new IllegalStateException("the session is read-only");
    sessionResumed();
    return context;
  }

  @Override
  public void resume() {
    com.intellij.xdebugger.frame.XSuspendContext context = beforeResume();
    if (context != null) debugProcess.resume(context);
  }

  @Override
  public void pause() {
    if (!stopped && suspendContext == null) debugProcess.startPausing();
  }

  @Override
  public void stepOver(boolean ignoreBreakpoints) {
    com.intellij.xdebugger.frame.XSuspendContext context = beforeResume();
    if (context != null) debugProcess.startStepOver(context);
  }

  @Override
  public void stepInto() {
    com.intellij.xdebugger.frame.XSuspendContext context = beforeResume();
    if (context != null) debugProcess.startStepInto(context);
  }

  @Override
  public void stepOut() {
    com.intellij.xdebugger.frame.XSuspendContext context = beforeResume();
    if (context != null) debugProcess.startStepOut(context);
  }

  /** Ends the session: the process stops its backend, and the debugged process is detached or destroyed. */
  @Override
  public void stop() {
    // Asked once, the session ends with its process: a stop that the backend's own stop causes (its server ending) is no second one.
    if (stopped || stopping) return;
    stopping = true;
    com.intellij.execution.process.ProcessHandler handler = debugProcess == null ? null : debugProcess.getProcessHandler();
    if (debugProcess != null) debugProcess.stopAsync();
    if (handler == null) {
      stopped();
    }
    else if (!handler.isProcessTerminated()) {
      if (handler.detachIsDefault()) handler.detachProcess();
      else handler.destroyProcess();
    }
  }

  @Override
  public void removeSessionListener(com.intellij.xdebugger.XDebugSessionListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void addSessionListener(com.intellij.xdebugger.XDebugSessionListener listener) {
    listeners.add(listener);
  }

  @Override
  public com.intellij.execution.ui.ConsoleView getConsoleView() {
    return console;
  }

  /** Callbacks that asked for the layout before the process was taken (a launcher starting its work early). */
  private final java.util.List<java.util.function.Consumer<com.intellij.execution.ui.RunnerLayoutUi>> uiWaiters =
    new java.util.concurrent.CopyOnWriteArrayList<>();

  /** Runs the callback with the session's layout once it is made (it is made with the session here). */
  public void runWhenUiReady(java.util.function.Consumer<com.intellij.execution.ui.RunnerLayoutUi> callback) {
    if (getUI() == null) {
      uiWaiters.add(callback);
      return;
    }
    callback.accept(getUI());
  }

  @Override
  public com.intellij.execution.ui.RunnerLayoutUi getUI() {
    return ui;
  }

  @Override
  public com.intellij.execution.ui.RunContentDescriptor getRunContentDescriptor() {
    return descriptor;
  }

  @Override
  public void reportMessage(String message, com.intellij.openapi.ui.MessageType type) {
    messages.add(type + ": " + message);
    changed();
  }
}
