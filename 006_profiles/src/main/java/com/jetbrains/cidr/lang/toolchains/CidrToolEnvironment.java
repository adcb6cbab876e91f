package com.jetbrains.cidr.lang.toolchains;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.cidr.system.HostMachine;
import com.jetbrains.cidr.system.LocalHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The environment (toolchain and its settings) the C/C++ tools of a run or debug session start in.
 */
public class CidrToolEnvironment {
  /** What a prepared command line is for. */
  public enum PrepareFor { BUILD, RUN }

  /** The machine the tools run on: this one unless an environment says otherwise. */
  public @NotNull HostMachine getHostMachine() {
    return LocalHost.INSTANCE;
  }

  /** A local path as a path of the environment's machine (the same one here); null for null. */
  public String toEnvPath(@Nullable String localPath) {
    return localPath;
  }

  /**
   * Adjusts a command line so that it runs in this environment; on this machine it runs as it is.
   */
  public void prepare(@NotNull GeneralCommandLine commandLine, @NotNull PrepareFor prepareFor) throws ExecutionException {
  }
}
