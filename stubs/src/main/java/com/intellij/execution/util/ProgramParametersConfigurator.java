// Stand-in for the host platform.
package com.intellij.execution.util;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.configurations.SimpleProgramParameters;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.Map;

/** Fills program parameters from a configuration: macros and path variables expanded, the working directory made absolute. */
public class ProgramParametersConfigurator {
  public void configureConfiguration(SimpleProgramParameters parameters, CommonProgramRunConfigurationParameters configuration) {
    Project project = configuration.getProject();
    String programParameters = configuration.getProgramParameters();
    if (programParameters != null) {
      parameters.getProgramParametersList().addParametersString(ProgramParametersUtil.expandPathAndMacros(programParameters, null, project));
    }
    parameters.setWorkingDirectory(getWorkingDir(configuration, project));
    Map<String, String> envs = configuration.getEnvs();
    if (envs != null) parameters.setEnv(envs);
    parameters.setPassParentEnvs(configuration.isPassParentEnvs());
  }

  /** The configuration's working directory, expanded and resolved against the project's folder; the default when it has none. */
  public String getWorkingDir(CommonProgramRunConfigurationParameters configuration, Project project) {
    String workingDirectory = configuration.getWorkingDirectory();
    if (workingDirectory == null || workingDirectory.isBlank()) return getDefaultWorkingDir(project);
    String expanded = ProgramParametersUtil.expandPathAndMacros(workingDirectory, null, project);
    File file = new File(expanded);
    if (!file.isAbsolute() && project.getBasePath() != null) file = new File(project.getBasePath(), expanded);
    return file.getPath();
  }

  /** The project's folder. */
  public String getDefaultWorkingDir(Project project) {
    return project.getBasePath();
  }
}
