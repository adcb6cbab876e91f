/*
 * Runs project model build tasks whose buildable element is an external build configuration.
 * expandTask turns a non-incremental request into a clean task followed by the original task, so
 * cleaning runs first. Incremental builds stay a single task. executeTask marks the context for
 * console path filtering and records the toolchain name, then hands the build step to the runner
 * registered for its type. It returns that runner's promise, or an ABORTED result when the build
 * step is not enabled.
 */
package com.jetbrains.cidr.cpp.execution.external.build.runners

import com.intellij.openapi.project.Project
import com.intellij.task.ProjectModelBuildTask
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.TaskRunnerResults
import com.jetbrains.cidr.cpp.CLionKeys
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildConfiguration
import com.jetbrains.cidr.execution.build.CidrBuildEvent
import com.jetbrains.cidr.execution.build.CidrBuildId
import com.jetbrains.cidr.execution.build.CidrBuildTaskType
import com.jetbrains.cidr.execution.build.runners.CidrTaskRunner
import com.jetbrains.cidr.execution.build.tasks.CidrCleanTaskImpl

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

internal object CLionExternalBuildTaskRunner : CidrTaskRunner {
  override fun expandTask(task: ProjectTask): List<ProjectTask> {
    // Checks the expected task shape before the casts below rely on it.
    CPPLog.LOG.assertTrue(task is ProjectModelBuildTask<*> && task.buildableElement is CLionExternalBuildConfiguration)

    // An incremental build needs no clean, so the task passes through unchanged.
    if ((task as ProjectModelBuildTask<*>).isIncrementalBuild)
      return listOf(task)

    return listOf(
      CidrCleanTaskImpl(task.getBuildableElement() as CLionExternalBuildConfiguration),
      task
    )
  }

  override suspend fun executeTask(
    project: Project,
    task: ProjectTask,
    sessionId: Any,
    context: ProjectTaskContext
  ): Promise<ProjectTaskRunner.Result> {
    CPPLog.LOG.assertTrue(task is ProjectModelBuildTask<*> && task.buildableElement is CLionExternalBuildConfiguration)
    val configuration = (task as ProjectModelBuildTask<*>).buildableElement as CLionExternalBuildConfiguration

    return if (isConfigurationEnabled(configuration.build)) {
      val build = configuration.build
      // A fresh build id for each execution tags this run's events as BUILD.
      val configurationTask = CidrBuildEvent(configuration, CidrBuildTaskType.BUILD, CidrBuildId.create())
      set(context, CLionKeys.CIDR_PATH_CONSOLE_FILTER_ENABLED, true)
      set(context, CLionKeys.CLION_TOOLCHAIN_NAME, configuration.toolchainName)
      // The runner is picked by the build step's type, and the context keys set just above are in
      // place before it starts.
      CLionExternalConfigurationRunner.getInstance(build!!.type).run(project, build, sessionId, configurationTask, context)
    }
    else Promises.resolvedPromise(TaskRunnerResults.ABORTED)
  }
}
