/*
 * Exposes the CMake build-profile execution targets of a west-flavored project as CLion profiles,
 * each keyed by the target id and shown with its display name. Profile lists come from the
 * execution target manager for a given run configuration. The selected profile and profile changes
 * instead use the run configuration currently chosen in the run manager. The conversion helper
 * drops every other target type, so only CMake build-profile targets ever appear as profiles.
 */
package com.intellij.clion.west.ui

import com.intellij.clion.profiles.CLionProfile
import com.intellij.clion.profiles.CLionProfileGroup
import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.CMakeWestFlavor
import com.intellij.clion.west.execution.WestRunConfiguration
import com.intellij.execution.ExecutionTarget
import com.intellij.execution.ExecutionTargetManager
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget

internal class WestProfileGroup : CLionProfileGroup {
  override val id: String = "west"

  override val name: String = CLionWestBundle.message("west.execution.target.group.name")

  override val configurableId: String
    get() = "WestSettings"

  /**
   * Returns an empty list when none of the configuration's targets is a CMake build-profile
   * target.
   */
  override fun getProfiles(runConfiguration: RunConfiguration?, project: Project): List<CLionProfile> {
    return ExecutionTargetManager.getInstance(project)
      .getTargetsFor(runConfiguration)
      .mapNotNull { it.toCLionProfileOrNull() }
  }

  override fun getSelectedProfile(project: Project): CLionProfile? {
    val target = ExecutionTargetManager.getInstance(project)
      .findTarget(project.selectedRunConfiguration())

    return target?.toCLionProfileOrNull()
  }

  /**
   * Looks up the id among the targets of the currently selected run configuration; an unknown id
   * or no selected configuration leaves the active target unchanged.
   */
  override fun setSelectedProfile(profileId: String, project: Project) {
    val target = ExecutionTargetManager.getInstance(project)
      .getTargetsFor(project.selectedRunConfiguration())
      .find { it.id == profileId }

    if (target != null) {
      ExecutionTargetManager.getInstance(project).setActiveTarget(target)
    }
  }

  /**
   * A null configuration gives false; otherwise the project's CMake flavor must be west and the
   * configuration must be either a west run configuration or a CMake one.
   */
  override fun isApplicable(runConfiguration: RunConfiguration?, project: Project): Boolean {
    return runConfiguration != null &&
        (runConfiguration is WestRunConfiguration || CMakeBuildProfileExecutionTarget.isCMakeRunConfiguration(runConfiguration)) &&
        CMakeProjectFlavorService.getInstance(project).flavor is CMakeWestFlavor
  }
}

private fun Project.selectedRunConfiguration(): RunConfiguration? {
  return RunManager.getInstance(this).selectedConfiguration?.configuration
}

/**
 * Non-CMake targets yield null so that mapNotNull in getProfiles can filter them out.
 */
private fun ExecutionTarget.toCLionProfileOrNull(): CLionProfile? {
  if (this !is CMakeBuildProfileExecutionTarget) return null
  return CLionProfile(id, displayName)
}
