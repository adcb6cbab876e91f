package com.jetbrains.cidr.cpp.execution.build.runners

import com.intellij.execution.impl.ExecutionManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.task.ModuleFilesBuildTask
import com.intellij.task.ProjectModelBuildTask
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration.BuildAndRunConfigurations
import com.jetbrains.cidr.cpp.execution.CMakeExplicitTargetConfiguration
import com.jetbrains.cidr.cpp.execution.build.CMakeBuild
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.ExecutionResult
import com.jetbrains.cidr.execution.TraceableExecutionResult
import com.jetbrains.cidr.execution.build.CidrBuildResult
import com.jetbrains.cidr.execution.build.CidrBuildTaskType
import com.jetbrains.cidr.execution.build.CidrBuildUtil
import com.jetbrains.cidr.execution.build.runners.CidrProjectTaskRunner
import com.jetbrains.cidr.execution.build.runners.CidrTaskRunner
import com.jetbrains.cidr.execution.build.tasks.CidrCleanTask
import com.jetbrains.cidr.execution.build.tasks.CidrCleanTaskImpl
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/** Builds and cleans CMake build configurations (a target in a profile, or a target named explicitly); compiles a source of the project. */
class CMakeProjectTaskRunner : CidrProjectTaskRunner() {
  private val compileTaskRunner = CMakeCompileTaskRunner()

  override fun runnerForTask(task: ProjectTask, project: Project): CidrTaskRunner? = when {
    task is ProjectModelBuildTask<*> && isCMake(task.buildableElement as? CidrBuildConfiguration) -> CMakeBuildTaskRunner
    task is CidrCleanTask && isCMake(task.buildConfiguration) -> CMakeCleanTaskRunner
    task is ModuleFilesBuildTask && task.files.any { OCResolveConfigurations.getAllBuildConfigurationsOfTargetsOfFile(it, project).any { c ->
      CMakeWorkspace.getInstance(project).getCMakeConfigurationFor(c) != null } } -> compileTaskRunner
    else -> null
  }

  private fun isCMake(configuration: CidrBuildConfiguration?) =
    configuration is CMakeConfiguration || configuration is CMakeExplicitTargetConfiguration
}

/** What a build of the configuration builds: the configuration's target, or the target it names. */
private fun buildAndRunConfigurations(configuration: CidrBuildConfiguration): BuildAndRunConfigurations = when (configuration) {
  is CMakeExplicitTargetConfiguration -> BuildAndRunConfigurations(configuration.cmakeConfiguration, null, null, configuration.explicitBuildTargetName)
  else -> BuildAndRunConfigurations(configuration as CMakeConfiguration)
}

/** `cmake --build` of the task's target; a full rebuild cleans first. */
internal object CMakeBuildTaskRunner : CidrTaskRunner {
  override fun expandTask(task: ProjectTask): List<ProjectTask> {
    task as ProjectModelBuildTask<*>
    return if (task.isIncrementalBuild) listOf(task) else listOf(CidrCleanTaskImpl(task.buildableElement as CidrBuildConfiguration), task)
  }

  override suspend fun executeTask(project: Project, task: ProjectTask, sessionId: Any, context: ProjectTaskContext): Promise<ProjectTaskRunner.Result> {
    val configuration = (task as ProjectModelBuildTask<*>).buildableElement as CidrBuildConfiguration
    val configurations = buildAndRunConfigurations(configuration)
    configurations.putUserData(ExecutionManagerImpl.EXECUTION_SESSION_ID_KEY, sessionId)
    return Promises.resolvedPromise(CidrBuildUtil.handleProjectTaskResults(CMakeBuild.build(project, configuration, configurations, CidrBuildTaskType.BUILD)))
  }
}

/** `cmake --build` of the `clean` target of the configuration's build directory. */
internal object CMakeCleanTaskRunner : CMakeConfigurationTaskRunner() {
  override suspend fun doExecute(project: Project, configurations: BuildAndRunConfigurations): ExecutionResult<CidrBuildResult> =
    CMakeBuild.build(project, configurations.buildConfiguration, configurations, CidrBuildTaskType.CLEAN) ?: TraceableExecutionResult()
}
