package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the process of a C/C++ run or debug session: a plain process for a run, a debug process for a debug session.
 */
public abstract class CidrLauncher {
  public abstract @NotNull Project getProject();

  protected abstract ProcessHandler createProcess(@NotNull CommandLineState state) throws ExecutionException;

  protected abstract @NotNull XDebugProcess createDebugProcess(@NotNull CommandLineState state, @NotNull XDebugSession session)
    throws ExecutionException;

  /** The process of a run. */
  public @NotNull ProcessHandler startProcess(@NotNull CommandLineState state) throws ExecutionException {
    ProcessHandler handler = createProcess(state);
    if (handler == null) throw new ExecutionException("No process to run");
    return handler;
  }

  /** The debug process of a debug session, made once the session exists. */
  public @NotNull XDebugProcess startDebugProcess(@NotNull CommandLineState state, @NotNull XDebugSession session)
    throws ExecutionException {
    return createDebugProcess(state, session);
  }

  /** Actions the run's content offers besides the standard ones; none by default. */
  protected void collectAdditionalActions(@NotNull CommandLineState state,
                                          @NotNull ProcessHandler handler,
                                          @NotNull ExecutionConsole console,
                                          @NotNull List<? super AnAction> actions) throws ExecutionException {
  }

  /** Prepares a started process for the run's console: its end is printed with the exit code (a debug process prints it itself). */
  public static void configProcessHandler(@NotNull ProcessHandler handler, boolean isDetach, boolean isUsePty, @NotNull Project project) {
    if (!(handler instanceof CidrDebugProcess.CidrDebugProcessHandler)) ProcessTerminatedListener.attach(handler);
  }
}
