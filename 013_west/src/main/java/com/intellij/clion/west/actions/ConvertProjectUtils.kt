/*
 * Switches a project between plain CMake and west flavors, choosing the direction by whether it is
 * currently an initialized plain CMake project. convert waits for any active reload to stop,
 * cleans output directories, adjusts profiles and the selected run configuration, then assigns the
 * new flavor and schedules a cache-clearing reload. Both handleProjectProfiles and
 * getNewFlavorForProject re-check isInitializedPlainCMakeProject before the flavor is assigned.
 */
package com.intellij.clion.west.actions

import com.intellij.clion.west.CMakeWestFlavor
import com.intellij.clion.west.prepareWestProfile
import com.intellij.clion.west.execution.WestRunConfiguration
import com.intellij.execution.RunManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractCleanBuildDirsAndReloadAction
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.flavor.plain.CMakePlainProjectFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.plain.isInitializedPlainCMakeProject
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

object ConvertProjectUtils {

  suspend fun convert(project: Project, toolchainName: String? = null) {
    // Cancel any running reload first and wait until it stopped, so it does not repopulate output directories being cleaned.
    val cancelled = CMakeWorkspace.getInstanceAsync(project).cancelActiveReload()
    runInterruptible(Dispatchers.IO) { cancelled.get() }

    val actionsProvider = CMakeProjectFlavorService.getInstanceAsync(project).flavor.getProjectActionsProvider()

    // The cast requires the current flavor's provider to supply an
    // AbstractCleanBuildDirsAndReloadAction; any other type throws ClassCastException before
    // settings or flavor change.
    val cleanAction = actionsProvider.cleanBuildDirsAndReloadAction as AbstractCleanBuildDirsAndReloadAction
    cleanAction.cleanOutputDirectories(project)

    handleProjectProfiles(CMakeSettings.getInstance(project), project, toolchainName)

    val newFlavor = getNewFlavorForProject(project)
    CMakeProjectFlavorService.getInstanceAsync(project).flavor = newFlavor

    // The reload is scheduled only after the flavor is assigned, so it runs against the new flavor
    // with a cleared cache.
    CMakeWorkspace.getInstanceAsync(project).scheduleReload(CMakeWorkspaceReloadTask.clearCache())
  }

  private fun getNewFlavorForProject(project: Project): CMakeFlavor {
    return if (project.isInitializedPlainCMakeProject()) CMakeWestFlavor.INSTANCE else CMakePlainProjectFlavor.INSTANCE
  }

  private fun handleProjectProfiles(settings: CMakeSettings, project: Project, toolchainName: String?) {
    val convertingToWest = project.isInitializedPlainCMakeProject()
    if (convertingToWest) {
      settings.prepareWestProfile(project, toolchainName)

      selectExistingWestRunConfiguration(project)
    }
    else {
      // Disabled profiles are re-enabled and currently enabled ones are dropped, e.g. [Debug
      // enabled, West disabled] becomes [West enabled]; with no disabled profiles a single default
      // Profile remains.
      val cmakeProfiles = settings.profiles.filter { !it.enabled }.map { it.withEnabled(true) }.ifEmpty { listOf(CMakeSettings.Profile()) }

      settings.setProfiles(cmakeProfiles, false)
      deselectWestRunConfiguration(project)
    }
  }

  private fun deselectWestRunConfiguration(project: Project) {
    val runManager = RunManager.getInstance(project)
    val selectedConfiguration = runManager.selectedConfiguration
    if (selectedConfiguration?.configuration is WestRunConfiguration) {
      runManager.selectedConfiguration = null
    }
  }

  private fun selectExistingWestRunConfiguration(project: Project) {
    val runManager = RunManager.getInstance(project)

    val selectedConfiguration = runManager.selectedConfiguration
    // A west configuration that is already selected is kept; otherwise the first one in
    // allSettings is selected, and nothing changes if none exists.
    if (selectedConfiguration?.configuration is WestRunConfiguration) {
      return
    }

    val westRunSettings = runManager.allSettings.firstOrNull {
      it.configuration is WestRunConfiguration
    } ?: return

    runManager.selectedConfiguration = westRunSettings
  }
}
