/*
 * Supplies west-specific project status texts and fix actions to the base provider, which is bound
 * to the west CMake flavor. It wraps the add-file and load actions as project fix actions under
 * CMake action ids and never offers a configure action.
 */
package com.intellij.clion.west.ui.projectStatus

import com.intellij.clion.projectStatus.popup.asProjectFixAction
import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.CMakeWestFlavor
import com.intellij.clion.west.actions.LoadWestProjectAction
import com.intellij.clion.west.actions.WestAddFileToProjectAction
import com.intellij.clion.west.searchForWestConfigParent
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.cmake.workspace.ui.FlavorProjectStatusAndFixesProviderBase
import org.jetbrains.annotations.Nls

internal class WestProjectStatusAndFixesProvider : FlavorProjectStatusAndFixesProviderBase(CMakeWestFlavor.INSTANCE) {
  override fun getProjectNeedsToBeReloadedText(): @Nls String = CLionWestBundle.message("west.autoReloadNotification.text")

  /**
   * Each call creates a new west add-file action before wrapping it.
   */
  override fun getAddFileToProjectAction(file: VirtualFile): AnAction = WestAddFileToProjectAction().asProjectFixAction("cmake.add.file.to.project")


  // The load action is only offered when a west config is found for the project
  override suspend fun getLoadProjectAction(project: Project): AnAction? = project
    .takeIf { it.searchForWestConfigParent() != null }
    ?.let { LoadWestProjectAction().asProjectFixAction("cmake.load.project") }

  /**
   * Returning null means no configure fix is shown for west projects.
   */
  override suspend fun getConfigureProjectAction(project: Project): AnAction? = null
}
