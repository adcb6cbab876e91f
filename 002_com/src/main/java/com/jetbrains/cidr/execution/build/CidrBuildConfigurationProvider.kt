package com.jetbrains.cidr.execution.build

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrBuildConfiguration

/**
 * Gives the build configurations of a project that a build may build now (for example the one of
 * the selected run configuration).
 */
interface CidrBuildConfigurationProvider {
  fun getBuildableConfigurations(project: Project): List<CidrBuildConfiguration>

  fun hasBuildableConfigurations(project: Project): Boolean = getBuildableConfigurations(project).isNotEmpty()

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrBuildConfigurationProvider> =
      ExtensionPointName.create("cidr.execution.buildConfigurationProvider")
  }
}
