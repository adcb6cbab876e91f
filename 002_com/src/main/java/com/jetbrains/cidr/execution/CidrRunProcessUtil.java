package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.ProgressIndicator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a tool's process to its end and gives what it printed.
 */
public final class CidrRunProcessUtil {
  private CidrRunProcessUtil() {}

  /** The output of the handler's process once it ended; it is stopped when the timeout (ms) passes or the indicator is cancelled. */
  /** How long reading a tool's version may take: longer on Windows, where tools start slower. */
  public static java.time.Duration getReadVersionTimeout(com.intellij.util.system.OS os) {
    return java.time.Duration.ofSeconds(os == com.intellij.util.system.OS.Windows ? 30 : 10);
  }

  public static @NotNull ProcessOutput runProcess(@NotNull BaseProcessHandler<?> handler, @Nullable ProgressIndicator indicator, int timeout)
    throws ExecutionException {
    if (indicator != null && indicator.isCanceled()) {
      handler.getProcess().destroy();
      throw new ExecutionException("Cancelled: " + handler.getCommandLine());
    }
    ProcessOutput output = new CapturingProcessHandler(handler.getProcess(), handler.getCharset(), handler.getCommandLine()).runProcess(timeout);
    if (output.isTimeout()) throw new ExecutionException("Process timed out: " + handler.getCommandLine());
    return output;
  }

  /** The output of the handler's process once it ended, or with isTimeout() set when it ran past the timeout (ms) and was stopped. */
  public static @NotNull ProcessOutput runWithProgress(@NotNull CapturingProcessHandler handler, int timeout) {
    return handler.runProcess(timeout);
  }
}
