package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.BeforeRunTask
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.task.ProjectTaskContext
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration.BuildAndRunConfigurations
import com.jetbrains.cidr.cpp.execution.build.CMakeBuild
import com.jetbrains.cidr.execution.CidrProjectTaskContextProvider
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * The before-run steps of CMake run configurations: each builds something of what the configuration builds and runs in
 * the profile of the run's execution target; the run starts only when that build succeeded.
 */
interface CMakeBeforeRunTaskProviderMixin<T : BeforeRunTask<*>> {
  /** What the step builds of what the configuration builds and runs. */
  fun convertBuildAndRunConfigurations(buildAndRunConfigurations: BuildAndRunConfigurations, task: T): BuildAndRunConfigurations =
    buildAndRunConfigurations

  /** Starts the build; the future tells whether it succeeded (cancelled when it was aborted). */
  fun executeCMakeTask(project: Project, buildAndRunConfigurations: BuildAndRunConfigurations, taskContext: ProjectTaskContext): Future<Boolean>

  fun executeTask(context: DataContext, configuration: RunConfiguration, env: ExecutionEnvironment, task: T): Boolean {
    if (configuration !is CLionRunConfiguration<*, *>) return true
    val project = configuration.project
    val configurations = CMakeRunConfigurationUtil.getBuildAndRunConfigurations(configuration, env.executionTarget)
    if (configurations == null) {
      CMakeBuild.showBuildNotification(project, MessageType.ERROR, CMakeBundle.message("cmake.run.not.configured", configuration.name))
      return false
    }
    return try {
      executeCMakeTask(project, convertBuildAndRunConfigurations(configurations, task), CidrProjectTaskContextProvider.createContext(project, context)).get()
    }
    catch (_: CancellationException) {
      false
    }
    catch (_: ExecutionException) {
      false
    }
  }
}
