// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

/** Finds where a configuration runs: here, always the local machine. */
public final class ExecutionTargetManager {
  private static final ExecutionTargetManager INSTANCE = new ExecutionTargetManager();

  public static ExecutionTargetManager getInstance(Project project) {
    return INSTANCE;
  }

  public ExecutionTarget findTarget(RunConfiguration configuration) {
    return ExecutionTarget.LOCAL;
  }

  public ExecutionTarget getActiveTarget() {
    return ExecutionTarget.LOCAL;
  }
}
