package com.intellij.clion.west.execution.build

import com.intellij.build.BuildViewManager
import com.intellij.build.progress.BuildProgressDescriptor
import com.intellij.clion.west.WestRunner
import com.intellij.clion.west.settings.WestSettings
import com.intellij.execution.ExecutionException
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.TaskRunnerResults
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.execution.CidrCoroutineHelper
import com.jetbrains.cidr.execution.build.runners.CidrTaskRunner
import org.jetbrains.concurrency.Promise

/**
 * Runs a West command for a task on the West project's image in the task's profile (`west ARGS --build-dir D`, the
 * profile's build directory): its output goes to the build view; the task succeeds when the command does.
 */
abstract class WestAbstractTaskRunner : CidrTaskRunner {
  /** The West command's arguments, before the build directory. */
  protected abstract val westArguments: List<String>

  /** The configuration the task builds or cleans. */
  protected abstract fun buildConfiguration(task: ProjectTask): CMakeConfiguration

  override suspend fun executeTask(project: Project, task: ProjectTask, sessionId: Any, context: ProjectTaskContext): Promise<ProjectTaskRunner.Result> {
    val promise = WestAbstractTaskRunnerExecuteTaskPromiseClosure()
    val configuration = buildConfiguration(task)
    val workspace = CMakeWorkspace.getInstance(project)
    val westProfile = WestSettings.getInstance(project).westProfileFor(configuration.profileName)
    val title = "west " + westArguments.joinToString(" ") + " (" + configuration.profileName + ")"
    val progress = BuildViewManager.createBuildProgress(project).start(object : BuildProgressDescriptor {
      override fun getTitle(): String = title
    })
    try {
      val environment = workspace.getCMakeProfileInfoByName(configuration.profileName)?.getEnvironmentSafe(false)
                        ?: throw ExecutionException("The West profile '${configuration.profileName}' is not loaded")
      val buildDir = environment.toEnvPath(workspace.projectPath.resolve(westProfile.buildDir).toAbsolutePath().toString())
      val params = westArguments + listOf(WestRunner.BUILD_DIR, buildDir)
      val output = CidrCoroutineHelper.withProcessHandleDestroy(
        WestAbstractTaskRunnerExecuteTaskProcessOutputClosure { WestRunner.createProcessHandler(environment, workspace.projectPath, project, params, westProfile) },
        WestAbstractTaskRunnerProgressOutputCapturer(progress))
      if (output.exitCode == 0) progress.finish() else progress.fail()
      promise.setResult(if (output.exitCode == 0) TaskRunnerResults.SUCCESS else TaskRunnerResults.FAILURE)
    }
    catch (e: ExecutionException) {
      progress.output(e.message + "\n", false).fail()
      promise.setResult(TaskRunnerResults.FAILURE)
    }
    return promise
  }
}
