package com.jetbrains.cidr.execution.build.runners

import com.intellij.openapi.project.Project
import com.intellij.task.ModuleBuildTask
import com.intellij.task.ModuleFilesBuildTask
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.TaskRunnerResults
import com.intellij.task.impl.ProjectModelBuildTaskImpl
import com.jetbrains.cidr.execution.build.CidrBuildConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.await

/**
 * The project task runner of C/C++ builds: a module build builds the configurations the registered build configuration
 * providers give; each task goes to the C/C++ task runner [runnerForTask] chooses, which may expand it into steps (each
 * run by the runner [runnerForTask] chooses for it), one after another; the run stops at the first step that fails or is
 * aborted.
 */
abstract class CidrProjectTaskRunner : ProjectTaskRunner() {
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /** The C/C++ task runner of a task; null when this runner does not run such tasks. */
  abstract fun runnerForTask(task: ProjectTask, project: Project): CidrTaskRunner?

  override fun canRun(project: Project, projectTask: ProjectTask, context: ProjectTaskContext?): Boolean =
    tasksOf(project, projectTask).let { tasks -> tasks.isNotEmpty() && tasks.all { runnerForTask(it, project) != null } }

  override fun canRun(projectTask: ProjectTask): Boolean = false

  override fun run(project: Project, context: ProjectTaskContext, vararg tasks: ProjectTask): Promise<Result> {
    val promise = AsyncPromise<Result>()
    scope.launch {
      var result: Result = TaskRunnerResults.SUCCESS
      try {
        loop@ for (task in tasks.flatMap { tasksOf(project, it) }) {
          val runner = runnerForTask(task, project) ?: continue
          for (step in runner.expandTask(task)) {
            result = (runnerForTask(step, project) ?: runner).executeTask(project, step, context.sessionId, context).await()
            if (result.isAborted || result.hasErrors()) break@loop
          }
        }
        promise.setResult(result)
      }
      catch (e: Throwable) {
        promise.setError(e)
      }
    }
    return promise
  }

  /** A module build (not of some of its files) stands for the builds of the configurations the providers give; other tasks stand for themselves. */
  private fun tasksOf(project: Project, task: ProjectTask): List<ProjectTask> =
    if (task is ModuleBuildTask && task !is ModuleFilesBuildTask) {
      CidrBuildConfigurationProvider.EP_NAME.extensionList
        .flatMap { it.getBuildableConfigurations(project) }
        .map { ProjectModelBuildTaskImpl(it, task.isIncrementalBuild) }
    }
    else listOf(task)
}
