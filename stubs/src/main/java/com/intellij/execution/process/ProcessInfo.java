// Stand-in for the host platform.
package com.intellij.execution.process;

/** A process running on a machine: its id, executable and command line. */
public record ProcessInfo(int pid, String commandLine, String executableName, String args) {
  public int getPid() {
    return pid;
  }

  public String getExecutableName() {
    return executableName;
  }

  public String getCommandLine() {
    return commandLine;
  }
}
