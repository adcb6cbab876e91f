// Stand-in for the host platform.
package com.intellij.execution.process;

import java.util.Arrays;
import java.util.List;

/** What a finished process printed, and how it ended. */
public class ProcessOutput {
  private final StringBuilder stdout = new StringBuilder();
  private final StringBuilder stderr = new StringBuilder();
  private Integer exitCode;
  private boolean timeout;
  private boolean cancelled;

  public ProcessOutput() {}

  public ProcessOutput(int exitCode) {
    this.exitCode = exitCode;
  }

  public ProcessOutput(String stdout, String stderr, int exitCode, boolean timeout, boolean cancelled) {
    this.stdout.append(stdout);
    this.stderr.append(stderr);
    this.exitCode = exitCode;
    this.timeout = timeout;
    this.cancelled = cancelled;
  }

  public synchronized void appendStdout(String text) {
    stdout.append(text);
  }

  public synchronized void appendStderr(String text) {
    stderr.append(text);
  }

  public synchronized String getStdout() {
    return stdout.toString();
  }

  public synchronized String getStderr() {
    return stderr.toString();
  }

  public List<String> getStdoutLines() {
    return Arrays.asList(getStdout().split("\r?\n"));
  }

  public List<String> getStderrLines() {
    return Arrays.asList(getStderr().split("\r?\n"));
  }

  public int getExitCode() {
    return exitCode == null ? -1 : exitCode;
  }

  public void setExitCode(int exitCode) {
    this.exitCode = exitCode;
  }

  public boolean isExitCodeSet() {
    return exitCode != null;
  }

  /** Whether the process ended by itself with exit code 0; else logs why it failed. */
  public boolean checkSuccess(com.intellij.openapi.diagnostic.Logger logger) {
    if (isExitCodeSet() && getExitCode() == 0 && !isTimeout() && !isCancelled()) return true;
    logger.info(isTimeout() ? "Timed out" : "Exit code " + getExitCode() + ": " + getStderr());
    return false;
  }

  public boolean isTimeout() {
    return timeout;
  }

  public void setTimeout() {
    timeout = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled() {
    cancelled = true;
  }
}
