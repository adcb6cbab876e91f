package com.jetbrains.cidr.system;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.KillableProcessHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Starts a command line on a host machine, here on this one: its output parsed for colours when asked.
 */
public class CidrProcessBuilder {
  /** How the process is started. */
  public static class Parameters {
    public boolean coloredOutput;
    public boolean pty;
    public boolean capturedOutput;
  }

  protected final @NotNull Parameters myParameters = new Parameters();

  public @NotNull CidrProcessBuilder withColoredOutput(boolean coloredOutput) {
    myParameters.coloredOutput = coloredOutput;
    return this;
  }

  public @NotNull CidrProcessBuilder withPty(boolean pty) {
    myParameters.pty = pty;
    return this;
  }

  public @NotNull CidrProcessBuilder withCapturedOutput(boolean capturedOutput) {
    myParameters.capturedOutput = capturedOutput;
    return this;
  }

  public @NotNull BaseProcessHandler<?> build(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    return myParameters.coloredOutput ? new KillableColoredProcessHandler(commandLine) : new KillableProcessHandler(commandLine);
  }
}
