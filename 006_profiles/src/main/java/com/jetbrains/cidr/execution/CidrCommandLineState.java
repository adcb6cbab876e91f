package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.NotNull;

/**
 * The state of a C/C++ run or debug session: its environment and the launcher that starts it.
 */
public class CidrCommandLineState extends CommandLineState {
  private final @NotNull CidrLauncher myLauncher;

  public CidrCommandLineState(@NotNull ExecutionEnvironment environment, @NotNull CidrLauncher launcher) {
    super(environment);
    myLauncher = launcher;
  }

  public @NotNull CidrLauncher getLauncher() {
    return myLauncher;
  }

  @Override
  protected @NotNull ProcessHandler startProcess() throws ExecutionException {
    return myLauncher.startProcess(this);
  }

  /** The launcher's debug process for the session. */
  public @NotNull XDebugProcess startDebugProcess(@NotNull XDebugSession session) throws ExecutionException {
    return myLauncher.startDebugProcess(this, session);
  }
}
