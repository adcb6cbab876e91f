// Stand-in for the host platform.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.GeneralCommandLine;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** User-set environment variables and whether the parent environment is passed on too. */
public final class EnvironmentVariablesData {
  public static final EnvironmentVariablesData DEFAULT = new EnvironmentVariablesData(Map.of(), true);

  private final Map<String, String> envs;
  private final boolean passParentEnvs;
  private final String environmentFile;

  private EnvironmentVariablesData(Map<String, String> envs, boolean passParentEnvs) {
    this(envs, passParentEnvs, null);
  }

  private EnvironmentVariablesData(Map<String, String> envs, boolean passParentEnvs, String environmentFile) {
    this.envs = Map.copyOf(envs);
    this.passParentEnvs = passParentEnvs;
    this.environmentFile = environmentFile;
  }

  /** The variables, whether the parent environment is passed on, and a file the variables are read from too (or null). */
  public static EnvironmentVariablesData create(Map<String, String> envs, boolean passParentEnvs, String environmentFile) {
    return new EnvironmentVariablesData(envs == null ? Map.of() : new LinkedHashMap<>(envs), passParentEnvs,
                                        environmentFile == null || environmentFile.isEmpty() ? null : environmentFile);
  }

  public String getEnvironmentFile() {
    return environmentFile;
  }

  public static EnvironmentVariablesData create(Map<String, String> envs, boolean passParentEnvs) {
    return new EnvironmentVariablesData(envs == null ? Map.of() : new LinkedHashMap<>(envs), passParentEnvs);
  }

  public Map<String, String> getEnvs() {
    return envs;
  }

  public boolean isPassParentEnvs() {
    return passParentEnvs;
  }

  /** Sets the variables on the command line and whether it inherits the parent environment. */
  public void configureCommandLine(GeneralCommandLine commandLine, boolean consoleParentEnvs) {
    commandLine.withParentEnvironmentType(!passParentEnvs ? GeneralCommandLine.ParentEnvironmentType.NONE
                                          : consoleParentEnvs ? GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                          : GeneralCommandLine.ParentEnvironmentType.SYSTEM);
    commandLine.withEnvironment(envs);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof EnvironmentVariablesData d && d.passParentEnvs == passParentEnvs && d.envs.equals(envs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(envs, passParentEnvs);
  }
}
