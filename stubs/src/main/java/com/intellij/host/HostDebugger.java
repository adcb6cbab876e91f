// Stand-in for the host platform: the debugger UI as typed commands.
package com.intellij.host;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The debugger's commands: breakpoints (`break FILE:LINE|FUNCTION [if CONDITION]`, `breakpoints`, `unbreak FILE:LINE|FUNCTION`), the
 * current session's stepping (`continue`, `step`, `next`, `finish`, `pause`, `stop`), what the stopped program shows
 * (`threads`, `frames`, `frame N`, `variables [NAME]`, `evaluate EXPRESSION`) and the session itself (`session`,
 * `console`). A command that lets the program run waits until it stops again or ends, then prints where it is.
 */
public final class HostDebugger {
  /** How long a command waits for the program to stop or end. */
  public static final long WAIT_MS = Long.getLong("host.debugger.waitMs", 20_000);

  private HostDebugger() {}

  // ---- sessions of run configurations ----

  /**
   * "debug TYPE [NAME]": debugs a run configuration of the type (the one of that name) with the debug executor, waits
   * until the program stops or the session ends, and prints where it is.
   */
  public static void debug(HostProject project, String argument, PrintStream out) throws Exception {
    XDebuggerManagerImpl manager = (XDebuggerManagerImpl)XDebuggerManager.getInstance(project);
    XDebugSessionImpl before = manager.getLastSession();
    HostRunCommands.execute(project, argument, com.intellij.execution.executors.DefaultDebugExecutor.getDebugExecutorInstance(), out);
    XDebugSessionImpl session = manager.getLastSession();
    if (session == null || session == before) {
      out.println("no debug session started");
      return;
    }
    waitAndPrint(session, out, 0);
  }

  // ---- breakpoints ----

  public static void breakpoint(HostProject project, String argument, PrintStream out) {
    String location = argument;
    String condition = null;
    int ifAt = argument.indexOf(" if ");
    if (ifAt >= 0) {
      location = argument.substring(0, ifAt).trim();
      condition = argument.substring(ifAt + 4).trim();
    }
    int colon = location.lastIndexOf(':');
    if (colon < 0) {
      breakpoint(project, location, condition, out);
      return;
    }
    Path path = resolve(project, location.substring(0, colon));
    int line = Integer.parseInt(location.substring(colon + 1).trim()) - 1;
    if (!Files.isRegularFile(path)) {
      out.println("no file " + path);
      return;
    }
    VirtualFile file = HostVirtualFile.of(path);
    for (XBreakpointType<?, ?> type : XBreakpointType.EXTENSION_POINT_NAME.getExtensionList()) {
      if (type instanceof XLineBreakpointType<?> lineType && lineType.canPutAt(file, line, project)) {
        XLineBreakpoint<?> breakpoint = add(project, lineType, file, line);
        breakpoint.setCondition(condition);
        out.println("breakpoint " + breakpoint + (condition == null ? "" : " if " + condition));
        return;
      }
    }
    out.println("no breakpoint type for " + file.getName());
  }

  /** "break NAME [if CONDITION]": a breakpoint of the first type that takes a typed text (a function's name). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void breakpoint(HostProject project, String text, String condition, PrintStream out) {
    for (XBreakpointType type : XBreakpointType.EXTENSION_POINT_NAME.getExtensionList()) {
      XBreakpointProperties<?> properties = type instanceof XLineBreakpointType<?> ? null : type.createProperties(text);
      if (properties == null) continue;
      XBreakpoint<?> breakpoint = XDebuggerManager.getInstance(project).getBreakpointManager().addBreakpoint(type, properties);
      breakpoint.setCondition(condition);
      out.println("breakpoint " + breakpoint + (condition == null ? "" : " if " + condition));
      return;
    }
    out.println("usage: break FILE:LINE|FUNCTION [if CONDITION]");
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static XLineBreakpoint<?> add(HostProject project, XLineBreakpointType type, VirtualFile file, int line) {
    return XDebuggerManager.getInstance(project).getBreakpointManager()
      .addLineBreakpoint(type, "file://" + file.getPath(), line, type.createBreakpointProperties(file, line));
  }

  public static void breakpoints(HostProject project, String argument, PrintStream out) {
    XDebugSessionImpl session = ((XDebuggerManagerImpl)XDebuggerManager.getInstance(project)).getLastSession();
    for (XBreakpoint<?> b : XDebuggerManager.getInstance(project).getBreakpointManager().getAllBreakpoints()) {
      String state = session == null ? null : session.getBreakpointState(b);
      out.println("breakpoint " + b + (b.getCondition() == null ? "" : " if " + b.getCondition()) + (b.isEnabled() ? "" : " (disabled)")
                  + (state == null ? "" : " (" + state + ")"));
    }
  }

  public static void unbreak(HostProject project, String argument, PrintStream out) {
    var manager = XDebuggerManager.getInstance(project).getBreakpointManager();
    for (XBreakpoint<?> b : manager.getAllBreakpoints()) {
      if (b.toString().equals(argument.trim()) || b instanceof XLineBreakpoint<?> lb
                                                   && (lb.getPresentableFilePath() + ":" + (lb.getLine() + 1)).equals(resolve(project, argument.trim()).toString())) {
        manager.removeBreakpoint(b);
        out.println("removed breakpoint " + b);
      }
    }
  }

  private static Path resolve(HostProject project, String file) {
    Path path = Path.of(file);
    return (path.isAbsolute() ? path : Path.of(project.getBasePath()).resolve(path)).normalize();
  }

  // ---- stepping ----

  public static void resume(HostProject project, String argument, PrintStream out) throws InterruptedException {
    step(project, out, XDebugSession::resume);
  }

  public static void stepInto(HostProject project, String argument, PrintStream out) throws InterruptedException {
    step(project, out, XDebugSession::stepInto);
  }

  public static void stepOver(HostProject project, String argument, PrintStream out) throws InterruptedException {
    step(project, out, s -> s.stepOver(false));
  }

  public static void stepOut(HostProject project, String argument, PrintStream out) throws InterruptedException {
    step(project, out, XDebugSession::stepOut);
  }

  public static void pause(HostProject project, String argument, PrintStream out) throws InterruptedException {
    XDebugSessionImpl session = current(project, out);
    if (session == null) return;
    session.pause();
    waitAndPrint(session, out);
  }

  public static void stop(HostProject project, String argument, PrintStream out) throws InterruptedException {
    XDebugSessionImpl session = current(project, out);
    if (session == null) return;
    int messages = session.getMessages().size();
    session.stop();
    session.waitForStop(WAIT_MS);
    waitAndPrint(session, out, messages);
  }

  private interface Step {
    void run(XDebugSession session);
  }

  private static void step(HostProject project, PrintStream out, Step step) throws InterruptedException {
    XDebugSessionImpl session = current(project, out);
    if (session == null) return;
    if (!session.isSuspended()) {
      out.println("the program is not suspended");
      return;
    }
    if (session.isReadOnly()) {
      out.println("the session is read-only");
      return;
    }
    int messages = session.getMessages().size();
    step.run(session);
    waitAndPrint(session, out, messages);
  }

  /** Waits until the session's program stops or ends (or the wait is over), then prints where it is. */
  public static void waitAndPrint(XDebugSessionImpl session, PrintStream out) throws InterruptedException {
    waitAndPrint(session, out, session.getMessages().size());
  }

  private static void waitAndPrint(XDebugSessionImpl session, PrintStream out, int messagesBefore) throws InterruptedException {
    session.waitForSuspendOrStop(WAIT_MS);
    if (session.isStopped()) {
      ProcessHandler handler = session.getDebugProcess() == null ? null : session.getDebugProcess().getProcessHandler();
      if (handler != null) handler.waitFor(WAIT_MS);
    }
    List<String> messages = session.getMessages();
    for (int i = messagesBefore; i < messages.size(); i++) out.println(messages.get(i));
    out.println(state(session));
  }

  /** The session's state in one line. */
  public static String state(XDebugSessionImpl session) {
    if (session.isStopped()) {
      ProcessHandler handler = session.getDebugProcess() == null ? null : session.getDebugProcess().getProcessHandler();
      Integer code = handler == null ? null : handler.getExitCode();
      return "session " + session.getSessionName() + " ended" + (code == null ? "" : ", exit code " + code);
    }
    if (!session.isSuspended()) return "session " + session.getSessionName() + " running";
    XStackFrame frame = session.getCurrentStackFrame();
    XBreakpoint<?> breakpoint = session.getLastBreakpoint();
    return "paused " + (frame == null ? "" : "in " + presentation(frame)) + (breakpoint == null ? "" : " (breakpoint " + breakpoint + ")")
           + (session.isReadOnly() ? " [read-only]" : "");
  }

  /** The current session, or else the one that ended last. */
  private static XDebugSessionImpl current(HostProject project, PrintStream out) {
    XDebuggerManagerImpl manager = (XDebuggerManagerImpl)XDebuggerManager.getInstance(project);
    XDebugSessionImpl session = manager.getCurrentSession() != null ? (XDebugSessionImpl)manager.getCurrentSession() : manager.getLastSession();
    if (session == null) out.println("no debug session");
    return session;
  }

  // ---- what the stopped program shows ----

  public static void threads(HostProject project, String argument, PrintStream out) {
    XSuspendContext context = suspended(project, out);
    if (context == null) return;
    XExecutionStack active = context.getActiveExecutionStack();
    for (XExecutionStack stack : context.getExecutionStacks()) {
      XStackFrame top = stack.getTopFrame();
      out.println((stack == active ? "* " : "  ") + stack.getDisplayName() + (top == null ? "" : " in " + presentation(top)));
    }
  }

  public static void frames(HostProject project, String argument, PrintStream out) throws Exception {
    XSuspendContext context = suspended(project, out);
    if (context == null) return;
    XExecutionStack stack = context.getActiveExecutionStack();
    // "frames N": the frames of thread N
    for (XExecutionStack other : context.getExecutionStacks()) {
      if (!argument.isBlank() && other.getDisplayName().startsWith("Thread " + argument.trim() + " ")) stack = other;
    }
    List<XStackFrame> frames = frames(stack);
    XStackFrame current = XDebuggerManager.getInstance(project).getCurrentSession().getCurrentStackFrame();
    for (int i = 0; i < frames.size(); i++) {
      out.println((sameFrame(frames.get(i), current) ? "*" : " ") + "#" + i + " " + presentation(frames.get(i)));
    }
  }

  /** "frame N": makes frame N of the active thread the current one. */
  public static void frame(HostProject project, String argument, PrintStream out) throws Exception {
    XSuspendContext context = suspended(project, out);
    if (context == null) return;
    List<XStackFrame> frames = frames(context.getActiveExecutionStack());
    int index = Integer.parseInt(argument.trim());
    if (index < 0 || index >= frames.size()) {
      out.println("no frame " + index);
      return;
    }
    ((XDebugSessionImpl)XDebuggerManager.getInstance(project).getCurrentSession()).setCurrentStackFrame(frames.get(index));
    out.println("#" + index + " " + presentation(frames.get(index)));
  }

  private static boolean sameFrame(XStackFrame a, XStackFrame b) {
    if (a == null || b == null) return false;
    return presentation(a).equals(presentation(b));
  }

  private static List<XStackFrame> frames(XExecutionStack stack) throws Exception {
    CompletableFuture<List<XStackFrame>> result = new CompletableFuture<>();
    List<XStackFrame> all = new ArrayList<>();
    stack.computeStackFrames(0, new XExecutionStack.XStackFrameContainer() {
      @Override
      public void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last) {
        all.addAll(stackFrames);
        if (last) result.complete(all);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        result.completeExceptionally(new IllegalStateException(errorMessage));
      }
    });
    return result.get(WAIT_MS, TimeUnit.MILLISECONDS);
  }

  /** "variables [NAME]": the variables of the current frame, or the members of one of them (a dotted path). */
  public static void variables(HostProject project, String argument, PrintStream out) throws Exception {
    if (suspended(project, out) == null) return;
    XStackFrame frame = XDebuggerManager.getInstance(project).getCurrentSession().getCurrentStackFrame();
    if (frame == null) {
      out.println("no frame");
      return;
    }
    XValueChildrenList children = children(frame::computeChildren);
    if (!argument.isBlank()) {
      for (String name : argument.trim().split("\\.")) {
        XValue value = null;
        for (int i = 0; i < children.size(); i++) if (children.getName(i).equals(name)) value = children.getValue(i);
        if (value == null) {
          out.println("no variable " + name);
          return;
        }
        children = children(value::computeChildren);
      }
    }
    for (int i = 0; i < children.size(); i++) out.println(children.getName(i) + " = " + presentation(children.getValue(i)));
  }

  private interface Computation {
    void compute(XCompositeNode node);
  }

  private static XValueChildrenList children(Computation computation) throws Exception {
    CompletableFuture<XValueChildrenList> result = new CompletableFuture<>();
    XValueChildrenList all = new XValueChildrenList();
    computation.compute(new XCompositeNode() {
      @Override
      public void addChildren(XValueChildrenList children, boolean last) {
        for (int i = 0; i < children.size(); i++) all.add(children.getName(i), children.getValue(i));
        if (last) result.complete(all);
      }

      @Override
      public void setErrorMessage(String errorMessage) {
        result.completeExceptionally(new IllegalStateException(errorMessage));
      }
    });
    return result.get(WAIT_MS, TimeUnit.MILLISECONDS);
  }

  public static void evaluate(HostProject project, String argument, PrintStream out) throws Exception {
    if (suspended(project, out) == null) return;
    XStackFrame frame = XDebuggerManager.getInstance(project).getCurrentSession().getCurrentStackFrame();
    XDebuggerEvaluator evaluator = frame == null ? null : frame.getEvaluator();
    if (evaluator == null) {
      out.println("no evaluator here");
      return;
    }
    CompletableFuture<String> result = new CompletableFuture<>();
    evaluator.evaluate(argument, new XDebuggerEvaluator.XEvaluationCallback() {
      @Override
      public void evaluated(XValue value) {
        result.complete(presentation(value));
      }

      @Override
      public void errorOccurred(String errorMessage) {
        result.complete("error: " + errorMessage);
      }
    }, frame.getSourcePosition());
    String text = result.get(WAIT_MS, TimeUnit.MILLISECONDS);
    out.println(text.startsWith("error: ") ? text : argument + " = " + text);
  }

  private static XSuspendContext suspended(HostProject project, PrintStream out) {
    XDebugSessionImpl session = current(project, out);
    if (session == null) return null;
    XSuspendContext context = session.getSuspendContext();
    if (context == null) out.println("the program is not suspended");
    return context;
  }

  // ---- sessions ----

  /**
   * "session": the sessions' states; "session wait": first waits for a session to start (when there is none yet) and
   * until each running one stops or ends.
   */
  public static void sessions(HostProject project, String argument, PrintStream out) throws InterruptedException {
    XDebugSession[] sessions = XDebuggerManager.getInstance(project).getDebugSessions();
    for (long end = System.currentTimeMillis() + WAIT_MS; sessions.length == 0 && argument.trim().equals("wait") && System.currentTimeMillis() < end; ) {
      Thread.sleep(50);
      sessions = XDebuggerManager.getInstance(project).getDebugSessions();
    }
    if (sessions.length == 0) out.println("no debug session");
    for (XDebugSession session : sessions) {
      if (argument.trim().equals("wait")) ((XDebugSessionImpl)session).waitForSuspendOrStop(WAIT_MS);
      out.println(state((XDebugSessionImpl)session));
    }
  }

  /** "console": what the current (or last) session's console shows. */
  public static void console(HostProject project, String argument, PrintStream out) {
    XDebugSessionImpl session = current(project, out);
    if (session == null) return;
    if (session.getConsoleView() instanceof ConsoleViewImpl console) out.print(console.getText());
    else out.println("the session has no console");
  }

  // ---- presentations ----

  public static String presentation(XStackFrame frame) {
    StringBuilder text = new StringBuilder();
    frame.customizePresentation((fragment, attributes) -> text.append(fragment));
    XSourcePosition position = frame.getSourcePosition();
    return text.length() > 0 ? text.toString() : String.valueOf(position);
  }

  public static String presentation(XValue value) {
    String[] result = {""};
    value.computePresentation(new XValueNode() {
      @Override
      public void setPresentation(javax.swing.Icon icon, String type, String text, boolean hasChildren) {
        result[0] = text + (type == null ? "" : " (" + type + ")");
      }
    }, XValuePlace.TREE);
    return result[0];
  }
}
