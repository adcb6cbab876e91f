// Stand-in for the host platform.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

/** A killable process handler (colours are passed through as they come). */
public class KillableColoredProcessHandler extends KillableProcessHandler {
  public KillableColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public KillableColoredProcessHandler(Process process, String commandLine) {
    super(process, commandLine);
  }
}
