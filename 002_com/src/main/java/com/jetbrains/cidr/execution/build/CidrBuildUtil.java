package com.jetbrains.cidr.execution.build;

import com.intellij.task.ProjectTaskRunner;
import com.intellij.task.TaskRunnerResults;
import com.jetbrains.cidr.execution.ExecutionResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the build helpers of the C/C++ build systems.
 */
public class CidrBuildUtil {
  protected CidrBuildUtil() {
  }

  /** The task runner's result of a build: aborted when it was cancelled or gave nothing, failed when it failed. */
  public static @NotNull ProjectTaskRunner.Result handleProjectTaskResults(@Nullable ExecutionResult<CidrBuildResult> result) {
    CidrBuildResult buildResult = result != null ? result.get() : null;
    if (buildResult == null) return result != null && result.getException() != null ? TaskRunnerResults.FAILURE : TaskRunnerResults.ABORTED;
    if (buildResult.getCancelled()) return TaskRunnerResults.ABORTED;
    return buildResult.getSucceeded() ? TaskRunnerResults.SUCCESS : TaskRunnerResults.FAILURE;
  }
}
