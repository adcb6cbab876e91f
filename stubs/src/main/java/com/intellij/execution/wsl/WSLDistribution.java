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

  /** The Linux path of a Windows path: a drive's under /mnt, a UNC path into this distribution its own; null for others. */
  public String getWslPath(String windowsPath) {
    WslPath wslPath = WslPath.parseWindowsUncPath(windowsPath);
    if (wslPath != null) return wslPath.getDistribution().myMsId.equalsIgnoreCase(myMsId) ? wslPath.getLinuxPath() : null;
    if (windowsPath.length() >= 2 && windowsPath.charAt(1) == ':' && Character.isLetter(windowsPath.charAt(0))) {
      return "/mnt/" + Character.toLowerCase(windowsPath.charAt(0)) + windowsPath.substring(2).replace('\\', '/');
    }
    return null;
  }

  /** The command run in this distribution through wsl.exe (executed directly, or by its shell). */
  public com.intellij.execution.configurations.GeneralCommandLine patchCommandLine(com.intellij.execution.configurations.GeneralCommandLine commandLine,
                                                                                   com.intellij.openapi.project.Project project,
                                                                                   WSLCommandLineOptions options) throws ExecutionException {
    java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of("wsl.exe", "-d", myMsId));
    if (options.isExecuteCommandInShell()) {
      command.addAll(java.util.List.of("--", "sh", "-c", String.join(" ", commandLine.getCommandLineList(null))));
    }
    else {
      command.add("--exec");
      command.addAll(commandLine.getCommandLineList(null));
    }
    return new com.intellij.execution.configurations.GeneralCommandLine(command).withEnvironment(commandLine.getEnvironment());
  }
}
