/*
 * Adds a West-specific load action on top of the shared flavor-load base. It appears only when a
 * West config parent can be found for the project, and it prepares a West profile in the CMake
 * settings before the load runs.
 */
package com.intellij.clion.west.actions

import com.intellij.clion.west.CMakeWestFlavor
import com.intellij.clion.west.prepareWestProfile
import com.intellij.clion.west.searchForWestConfigParent
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.actions.base.LoadFlavorProjectActionBase
import java.io.File

/**
 * Exists to provide a separate action for [CMakeWestFlavor]
 */
class LoadWestProjectAction : LoadFlavorProjectActionBase(CMakeWestFlavor.INSTANCE) {
  override fun update(e: AnActionEvent) {
    super.update(e)
    // With no open project, the presentation keeps whatever the base update set.
    val project = e.project ?: return
    // The action stays shown only if the base allowed it and a West config parent exists; the
    // suspend search runs blocking but cancellable because update is not a suspend function.
    e.presentation.isEnabledAndVisible = e.presentation.isEnabledAndVisible
                                         && runBlockingCancellable { project.searchForWestConfigParent() } != null
  }

  override suspend fun prepareForProjectLoad(project: Project, newProjectDir: File) {
    // The settings are fetched asynchronously so this suspend hook can wait without blocking;
    // newProjectDir is not used.
    val cmakeSettings = CMakeSettings.getInstanceAsync(project)
    cmakeSettings.prepareWestProfile(project)
  }

  companion object {
    const val ID = "West.LoadWestProject"
  }
}
