// Stand-in for the host platform: no pseudo-terminal library is at hand, so the command runs with plain pipes.
package com.intellij.execution.configurations;

/** A copy of a command line meant to run in a terminal; here it starts the same process with pipes. */
public class PtyCommandLine extends GeneralCommandLine {
  public PtyCommandLine() {
  }

  public PtyCommandLine(java.util.List<String> command) {
    super(command);
  }

  public PtyCommandLine(GeneralCommandLine original) {
    setExePath(original.getExePath());
    addParameters(original.getParametersList().getList());
    setWorkDirectory(original.getWorkDirectory());
    withEnvironment(original.getEnvironment());
    withParentEnvironmentType(original.getParentEnvironmentType());
    withCharset(original.getCharset());
    withRedirectErrorStream(original.isRedirectErrorStream());
  }
}
