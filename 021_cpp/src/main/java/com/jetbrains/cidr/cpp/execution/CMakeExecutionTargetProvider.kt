/*
 * Offers CMake build profile execution targets for a run configuration. Each supported
 * configuration kind supplies its own list of profile names. `createTarget` turns each name into a
 * target labeled with the workspace's display name for that profile.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.ExecutionTargetProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.compound.CMakeCompoundConfigurationContext
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.CMakeListRunConfiguration

private class CMakeExecutionTargetProvider : ExecutionTargetProvider() {
  override fun getTargets(project: Project, settings: RunConfiguration): List<ExecutionTarget> {
    val workspace = CMakeWorkspace.getInstance(project)
    // Any other configuration kind gets no targets.
    return when (settings) {
      is CMakeAppRunConfiguration -> settings.buildProfiles.map { createTarget(workspace, it) }
      is CidrCompoundRunConfiguration -> settings.getBuildProfiles(CMakeCompoundConfigurationContext()).map { createTarget(workspace, it) }
      is CMakeListRunConfiguration -> CMakeListRunConfiguration.getSupportedProfiles(project).map { createTarget(workspace, it) }
      else -> emptyList()
    }
  }

  private fun createTarget(workspace: CMakeWorkspace, profileName: String): CMakeBuildProfileExecutionTarget {
    // A name the workspace does not know still yields a target; its display name is then null, and
    // `getDisplayName` falls back to the profile name.
    val profile = workspace.getCMakeProfileInfoByName(profileName)?.profile
    return CMakeBuildProfileExecutionTarget(profileName, profile?.displayName)
  }
}
