package com.intellij.clion.west.execution.build

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.cpp.execution.CMakeBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper

/**
 * The build a West project runs: the Zephyr image target of the CMake model (the native simulator's runner when the
 * board builds one, else zephyr_final), with its configuration per West profile; the other CMake targets are West's own.
 */
internal class WestBuildConfigurationHelper(project: Project) : CidrBuildConfigurationHelper<CMakeConfiguration, CMakeTarget>() {
  private val cmakeHelper = CMakeBuildConfigurationHelper(project)

  override fun getTargets(): List<CMakeTarget> {
    val targets = cmakeHelper.targets
    return IMAGE_TARGETS.firstNotNullOfOrNull { name -> targets.find { it.name == name } }?.let { listOf(it) }.orEmpty()
  }

  override fun getProjectName(): String = cmakeHelper.projectName

  private companion object {
    val IMAGE_TARGETS = listOf("native_runner_executable", "zephyr_final")
  }
}
