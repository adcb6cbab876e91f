// Stand-in for the host platform: WSL, which this machine does not have.
package com.intellij.execution.wsl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;

/** A WSL distribution: runs commands in it through wsl.exe. */
public class WSLDistribution {
  private final String myMsId;

  public WSLDistribution(String msId) {
    myMsId = msId;
  }

  public ProcessOutput executeOnWsl(int timeout, String... command) throws ExecutionException {
    String[] full = new String[command.length + 4];
    full[0] = "wsl.exe";
    full[1] = "-d";
    full[2] = myMsId;
    full[3] = "--";
    System.arraycopy(command, 0, full, 4, command.length);
    return new com.intellij.execution.process.CapturingProcessHandler(new com.intellij.execution.configurations.GeneralCommandLine(full)).runProcess(timeout);
  }
}
