package com.jetbrains.cidr.cpp.execution.compound

import com.intellij.execution.ExecutionTarget
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.execution.CMakeBuildConfigurationHelper
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget
import com.jetbrains.cidr.cpp.execution.CMakeRunConfigurationType
import com.jetbrains.cidr.cpp.execution.CMakeRunConfigurationUtil
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrBuildTarget
import java.io.File

/**
 * The CMake targets as targets of compound run configurations: built in the profile of the execution target, their
 * program run in that profile's environment.
 */
class CMakeCompoundConfigurationContext : CidrCompoundConfigurationContext {
  override val id: String = "CMake"

  override fun getHelper(project: Project): CMakeBuildConfigurationHelper = CMakeRunConfigurationType.getHelper(project)

  override fun isCompatible(target: CidrBuildTarget<*>?): Boolean = target is CMakeTarget

  override fun canRunOn(target: ExecutionTarget): Boolean = target is CMakeBuildProfileExecutionTarget

  override fun getRunFileAndEnvironment(launcher: CLionLauncher): Pair<File?, CPPEnvironment?> =
    CMakeRunConfigurationUtil.getRunFileAndEnvironment(launcher)
}
