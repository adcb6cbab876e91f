// Stand-in for the host platform.
package com.intellij.execution.util;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

/** Expands the path variables and macros of a configuration's paths. */
public final class ProgramParametersUtil {
  private ProgramParametersUtil() {}

  /** Replaces $PROJECT_DIR$, $ProjectFileDir$ and $USER_HOME$ with their folders. */
  public static String expandPathAndMacros(String path, Module module, Project project) {
    if (path == null) return null;
    String result = path;
    if (project != null && project.getBasePath() != null) {
      result = result.replace("$PROJECT_DIR$", project.getBasePath()).replace("$ProjectFileDir$", project.getBasePath());
    }
    return result.replace("$USER_HOME$", System.getProperty("user.home"));
  }

  public static String getWorkingDir(CommonProgramRunConfigurationParameters configuration, Project project, Module module) {
    return new ProgramParametersConfigurator().getWorkingDir(configuration, project);
  }
}
