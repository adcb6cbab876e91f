// Stand-in for the host platform.
package com.intellij.execution.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;

/** Runs a command line to its end and returns what it printed. */
public final class ExecUtil {
  private ExecUtil() {}

  public static ProcessOutput execAndGetOutput(GeneralCommandLine commandLine) throws ExecutionException {
    return new CapturingProcessHandler(commandLine).runProcess();
  }

  public static ProcessOutput execAndGetOutput(GeneralCommandLine commandLine, int timeoutMillis) throws ExecutionException {
    return new CapturingProcessHandler(commandLine).runProcess(timeoutMillis);
  }
}
