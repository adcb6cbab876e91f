// Stand-in for the host platform.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

/** A process that could not be started (its program missing or not executable). */
public class ProcessNotCreatedException extends ExecutionException {
  private final GeneralCommandLine commandLine;

  public ProcessNotCreatedException(String message, Throwable cause, GeneralCommandLine commandLine) {
    super(message, cause);
    this.commandLine = commandLine;
  }

  public GeneralCommandLine getCommandLine() {
    return commandLine;
  }
}
