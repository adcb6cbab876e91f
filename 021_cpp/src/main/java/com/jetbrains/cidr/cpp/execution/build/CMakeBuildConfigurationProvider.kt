package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.ExecutionTargetManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeBuildConfigurationHelper
import com.jetbrains.cidr.cpp.execution.CMakeExplicitTargetConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeRunConfigurationUtil
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrRunConfigurationUtil
import com.jetbrains.cidr.execution.build.CidrBuildConfigurationProvider

/**
 * What Build and Rebuild Project build in a CMake project: what the selected run configuration on CMake targets (a CMake
 * application, or a flavor's configuration such as West's) builds (its target, or all targets) in the profile of its
 * execution target.
 */
class CMakeBuildConfigurationProvider : CidrBuildConfigurationProvider {
  override fun getBuildableConfigurations(project: Project): List<CidrBuildConfiguration> {
    val configuration = CidrRunConfigurationUtil.getSelectedRunConfiguration(project, CLionRunConfiguration::class.java)
                          ?.takeIf { it.helper is CMakeBuildConfigurationHelper } ?: return emptyList()
    val configurations = CMakeRunConfigurationUtil.getBuildAndRunConfigurations(
      configuration, ExecutionTargetManager.getInstance(project).findTarget(configuration)) ?: return emptyList()
    return listOf(CMakeExplicitTargetConfiguration(configurations.buildConfiguration, configurations.explicitBuildTargetName))
  }
}
