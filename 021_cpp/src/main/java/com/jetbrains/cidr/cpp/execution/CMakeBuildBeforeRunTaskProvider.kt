package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.BeforeRunTask
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.task.ProjectTaskContext
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration.BuildAndRunConfigurations
import com.jetbrains.cidr.execution.CidrBuildBeforeRunTaskProvider
import java.util.concurrent.Future

/**
 * The "Build" step every new CMake application gets: builds its target (all targets when it names none) in the profile
 * of the run's execution target.
 */
class CMakeBuildBeforeRunTaskProvider : CidrBuildBeforeRunTaskProvider<BeforeRunTask<*>>(), CMakeBeforeRunTaskProviderMixin<BeforeRunTask<*>> {
  override fun getId(): Key<BeforeRunTask<*>> = ID

  override fun createTask(runConfiguration: RunConfiguration): BeforeRunTask<*>? =
    if (runConfiguration is CMakeAppRunConfiguration) object : BeforeRunTask<BeforeRunTask<*>>(ID) {}.apply { isEnabled = true } else null

  override fun executeTask(context: DataContext, configuration: RunConfiguration, environment: ExecutionEnvironment, task: BeforeRunTask<*>): Boolean =
    super<CMakeBeforeRunTaskProviderMixin>.executeTask(context, configuration, environment, task)

  /** Builds as the "Build CMake target" step does, with the target the configuration names. */
  override fun executeCMakeTask(project: Project, buildAndRunConfigurations: BuildAndRunConfigurations, taskContext: ProjectTaskContext): Future<Boolean> =
    CMakeExplicitTargetBeforeRunTaskProvider().executeCMakeTask(project, buildAndRunConfigurations, taskContext)
}
