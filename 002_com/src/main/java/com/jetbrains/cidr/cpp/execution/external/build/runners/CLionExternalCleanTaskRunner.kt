/*
 * Counterpart of the build task runner for clean tasks. It accepts a clean task over an external
 * build configuration. When the clean step is enabled, it sets the console path filter and
 * toolchain name on the context and delegates to the runner registered for the clean step's type.
 * A disabled step resolves at once to ABORTED without running anything.
 */
package com.jetbrains.cidr.cpp.execution.external.build.runners

import com.intellij.openapi.project.Project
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
import com.jetbrains.cidr.execution.build.tasks.CidrCleanTask

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

internal object CLionExternalCleanTaskRunner : CidrTaskRunner {
  override suspend fun executeTask(
    project: Project,
    task: ProjectTask,
    sessionId: Any,
    context: ProjectTaskContext
  ): Promise<ProjectTaskRunner.Result> {
    // Checks the task shape before the casts below.
    CPPLog.LOG.assertTrue(task is CidrCleanTask && task.buildConfiguration is CLionExternalBuildConfiguration)
    val configuration = (task as CidrCleanTask).buildConfiguration as CLionExternalBuildConfiguration

    return if (isConfigurationEnabled(configuration.clean)) {
      val clean = configuration.clean
      // Tagged CLEAN with a new id, so this run's events are told apart from build events.
      val configurationTask = CidrBuildEvent(configuration, CidrBuildTaskType.CLEAN, CidrBuildId.create())
      set(context, CLionKeys.CIDR_PATH_CONSOLE_FILTER_ENABLED, true)
      set(context, CLionKeys.CLION_TOOLCHAIN_NAME, configuration.toolchainName)
      // The clean step's own type, not the build step's, picks the runner.
      CLionExternalConfigurationRunner.getInstance(clean!!.type).run(project, clean, sessionId, configurationTask, context)
    }
    else Promises.resolvedPromise(TaskRunnerResults.ABORTED)
  }
}
