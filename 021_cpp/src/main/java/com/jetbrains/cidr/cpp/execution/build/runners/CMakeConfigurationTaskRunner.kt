/*
 * Runs a CMake build for a project task and reports the outcome through a promise. executeTask
 * creates the promise and awaits execute, which converts the task's build configuration into a
 * BuildAndRunConfigurations bundle, tags it with the session id, and hands it to the subclass's
 * doExecute. The promise is completed with the converted build result before executeTask returns
 * normally.
 */
package com.jetbrains.cidr.cpp.execution.build.runners

import com.intellij.execution.impl.ExecutionManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeExplicitTargetConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.ExecutionResult
import com.jetbrains.cidr.execution.build.CidrBuildResult
import com.jetbrains.cidr.execution.build.CidrBuildUtil
import com.jetbrains.cidr.execution.build.runners.CidrTaskRunner
import com.jetbrains.cidr.execution.build.tasks.CidrConfigurationTask
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

abstract class CMakeConfigurationTaskRunner : CidrTaskRunner {
  protected abstract suspend fun doExecute(project: Project, configurations: CMakeAppRunConfiguration.BuildAndRunConfigurations): ExecutionResult<CidrBuildResult>

  /**
   * A plain CMakeConfiguration is wrapped as is; any other value is treated as an explicit-target
   * configuration and unwrapped into its inner CMake configuration plus its explicit target name,
   * with the two middle arguments null.
   */
  private fun getConfiguration(task: CidrConfigurationTask): CMakeAppRunConfiguration.BuildAndRunConfigurations {
    val cmakeConfiguration: CidrBuildConfiguration = task.buildConfiguration
    return when (cmakeConfiguration) {
      is CMakeConfiguration -> CMakeAppRunConfiguration.BuildAndRunConfigurations(cmakeConfiguration)
      else -> {
        CPPLog.LOG.assertTrue(cmakeConfiguration is CMakeExplicitTargetConfiguration)
        CMakeAppRunConfiguration.BuildAndRunConfigurations(
          (cmakeConfiguration as CMakeExplicitTargetConfiguration).cmakeConfiguration,
          null,
          null,
          cmakeConfiguration.explicitBuildTargetName
        )
      }
    }
  }

  override suspend fun executeTask(
    project: Project,
    task: ProjectTask,
    sessionId: Any,
    context: ProjectTaskContext
  ): Promise<ProjectTaskRunner.Result> {
    // Even if this check only logs, the cast below throws for any other task type.
    CPPLog.LOG.assertTrue(task is CidrConfigurationTask)

    val promise = AsyncPromise<ProjectTaskRunner.Result>()
    execute(project, task as CidrConfigurationTask, promise, sessionId, context)
    return promise
  }

  suspend fun execute(
    project: Project,
    task: CidrConfigurationTask,
    promise: AsyncPromise<ProjectTaskRunner.Result>,
    sessionId: Any,
    context: ProjectTaskContext
  ) {
    val configurations = getConfiguration(task)
    // The session id travels on the configurations so code reading EXECUTION_SESSION_ID_KEY can
    // tie the build to this execution session.
    configurations.putUserData(ExecutionManagerImpl.EXECUTION_SESSION_ID_KEY, sessionId)

    val result = doExecute(project, configurations)

    // Converts the build's ExecutionResult into the ProjectTaskRunner.Result the caller awaits.
    promise.setResult(CidrBuildUtil.handleProjectTaskResults(result))
  }
}
