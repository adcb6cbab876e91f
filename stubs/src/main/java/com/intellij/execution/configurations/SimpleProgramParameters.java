// Stand-in for the host platform.
package com.intellij.execution.configurations;

import java.util.LinkedHashMap;
import java.util.Map;

/** The arguments, working directory and environment variables a program is started with. */
public class SimpleProgramParameters {
  private final ParametersList programParameters = new ParametersList();
  private String workingDirectory;
  private final Map<String, String> env = new LinkedHashMap<>();
  private boolean passParentEnvs = true;

  public ParametersList getProgramParametersList() {
    return programParameters;
  }

  public String getWorkingDirectory() {
    return workingDirectory;
  }

  public void setWorkingDirectory(String workingDirectory) {
    this.workingDirectory = workingDirectory;
  }

  public Map<String, String> getEnv() {
    return env;
  }

  public void setEnv(Map<String, String> env) {
    this.env.clear();
    this.env.putAll(env);
  }

  public boolean isPassParentEnvs() {
    return passParentEnvs;
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    this.passParentEnvs = passParentEnvs;
  }
}
