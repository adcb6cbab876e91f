// Stand-in for the host platform.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

/** One execution: the executor, the profile being run, its project and target. */
public class ExecutionEnvironment {
  private final Executor executor;
  private final RunProfile runProfile;
  private final Project project;
  private final ExecutionTarget target;

  public ExecutionEnvironment(Executor executor, RunProfile runProfile, Project project, ExecutionTarget target) {
    this.executor = executor;
    this.runProfile = runProfile;
    this.project = project;
    this.target = target;
  }

  public Executor getExecutor() {
    return executor;
  }

  public RunProfile getRunProfile() {
    return runProfile;
  }

  public Project getProject() {
    return project;
  }

  public ExecutionTarget getExecutionTarget() {
    return target;
  }
}
