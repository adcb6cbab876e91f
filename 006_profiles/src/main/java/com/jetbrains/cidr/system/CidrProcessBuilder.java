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
    public boolean elevated;
    /** Whether the run or debug environment (ports, variables) is set up for the process. */
    public boolean setupRunDebugEnv;

    public boolean isPty() {
      return pty;
    }

    public boolean isElevated() {
      return elevated;
    }

    public boolean getSetupRunDebugEnv() {
      return setupRunDebugEnv;
    }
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

  public @NotNull CidrProcessBuilder withElevated(boolean elevated) {
    myParameters.elevated = elevated;
    return this;
  }

  public @NotNull CidrProcessBuilder withRunDebugEnvSetup(boolean setup) {
    myParameters.setupRunDebugEnv = setup;
    return this;
  }

  public @NotNull BaseProcessHandler<?> build(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    return myParameters.coloredOutput ? new KillableColoredProcessHandler(commandLine) : new KillableProcessHandler(commandLine);
  }
}
