package com.jetbrains.cidr.cpp.execution.build

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeExplicitTargetConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.build.CidrBuildConfigurationProvider

/**
 * What Build and Rebuild Project build in a CMake project: what the selected CMake application builds (its target, or
 * all targets) in the profile of its execution target.
 */
class CMakeBuildConfigurationProvider : CidrBuildConfigurationProvider {
  override fun getBuildableConfigurations(project: Project): List<CidrBuildConfiguration> {
    val configurations = CMakeAppRunConfiguration.getSelectedBuildAndRunConfigurations(project) ?: return emptyList()
    return listOf(CMakeExplicitTargetConfiguration(configurations.buildConfiguration, configurations.explicitBuildTargetName))
  }
}
