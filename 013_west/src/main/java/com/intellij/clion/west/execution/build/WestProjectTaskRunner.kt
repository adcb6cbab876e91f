package com.intellij.clion.west.execution.build

import com.intellij.clion.west.WestRunner
import com.intellij.clion.west.isInitializedWestProject
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectModelBuildTask
import com.intellij.task.ProjectTask
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeExplicitTargetConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.build.runners.CidrProjectTaskRunner
import com.jetbrains.cidr.execution.build.runners.CidrTaskRunner
import com.jetbrains.cidr.execution.build.tasks.CidrCleanTask
import com.jetbrains.cidr.execution.build.tasks.CidrCleanTaskImpl

/** Builds and cleans the West project's configurations with West (registered before the CMake task runner). */
class WestProjectTaskRunner : CidrProjectTaskRunner() {
  override fun runnerForTask(task: ProjectTask, project: Project): CidrTaskRunner? = when {
    !project.isInitializedWestProject -> null
    task is ProjectModelBuildTask<*> && cmakeConfiguration(task.buildableElement) != null -> WestBuildTaskRunner
    task is CidrCleanTask && cmakeConfiguration(task.buildConfiguration) != null -> WestCleanTaskRunner
    else -> null
  }
}

/** The CMake configuration of a build configuration: itself, or the one a build of a named target (Build Project's) is in. */
private fun cmakeConfiguration(configuration: Any?): CMakeConfiguration? =
  configuration as? CMakeConfiguration ?: (configuration as? CMakeExplicitTargetConfiguration)?.cmakeConfiguration

/** `west build`: the image of the profile's build directory; a full rebuild cleans first. */
internal object WestBuildTaskRunner : WestAbstractTaskRunner() {
  override val westArguments = listOf(WestRunner.BUILD)

  override fun expandTask(task: ProjectTask): List<ProjectTask> {
    task as ProjectModelBuildTask<*>
    return if (task.isIncrementalBuild) listOf(task) else listOf(CidrCleanTaskImpl(task.buildableElement as CidrBuildConfiguration), task)
  }

  override fun buildConfiguration(task: ProjectTask) = cmakeConfiguration((task as ProjectModelBuildTask<*>).buildableElement)!!
}

/** `west build -t clean`: the build directory's clean target. */
internal object WestCleanTaskRunner : WestAbstractTaskRunner() {
  override val westArguments = listOf(WestRunner.BUILD, "-t", "clean")

  override fun buildConfiguration(task: ProjectTask) = cmakeConfiguration((task as CidrCleanTask).buildConfiguration)!!
}
