/*
 * Reports which external build configuration can be built or cleaned, based only on the run
 * configuration currently selected in the project. Both list methods resolve that selection to its
 * external build configuration. They return it as a one-element list when the relevant step is
 * enabled, otherwise an empty list.
 */
package com.jetbrains.cidr.cpp.execution.external.build.runners

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildConfiguration
import com.jetbrains.cidr.cpp.execution.external.run.buildConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrRunConfigurationUtil
import com.jetbrains.cidr.execution.build.CidrBuildConfigurationProvider

class CLionExternalBuildConfigurationProvider : CidrBuildConfigurationProvider {
  override fun getBuildableConfigurations(project: Project): List<CidrBuildConfiguration> {
    val buildConfiguration = getSelectedBuildConfiguration(project)
    // A null configuration, a missing build step or a disabled one all give an empty list.
    return if (buildConfiguration?.build?.isEnabled == true) listOf(buildConfiguration) else emptyList()
  }

  fun getCleanableConfigurations(project: Project): List<CidrBuildConfiguration> {
    val buildConfiguration = getSelectedBuildConfiguration(project)
    return if (buildConfiguration?.clean?.isEnabled == true) listOf(buildConfiguration) else emptyList()
  }

  private fun getSelectedBuildConfiguration(project: Project): CLionExternalBuildConfiguration? {
    val configuration = CidrRunConfigurationUtil.getSelectedRunConfiguration(
      project,
      CLionRunConfiguration::class.java
    )

    // The safe call keeps a null selection null.
    return configuration?.buildConfiguration
  }
}
