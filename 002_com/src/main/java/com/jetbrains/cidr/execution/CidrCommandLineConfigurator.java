package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Puts a configuration's program parameters on the command line that starts the program.
 */
public class CidrCommandLineConfigurator {
  protected final @NotNull Project myProject;
  protected final @NotNull CidrProgramParameters myParameters;

  public CidrCommandLineConfigurator(@NotNull Project project, @NotNull CidrProgramParameters parameters) {
    myProject = project;
    myParameters = parameters;
  }

  /** Adds the arguments, sets the working directory and the environment variables (on top of the inherited ones when asked). */
  public void configureCommandLine(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    commandLine.addParameters(myParameters.getProgramParametersList().getList());
    String workingDirectory = myParameters.getWorkingDirectory();
    if (workingDirectory != null) commandLine.setWorkDirectory(workingDirectory);
    commandLine.withEnvironment(myParameters.getEnv());
    commandLine.setPassParentEnvironment(myParameters.isPassParentEnvs());
  }
}
