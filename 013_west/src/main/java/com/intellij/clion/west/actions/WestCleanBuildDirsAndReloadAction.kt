/*
 * Binds the shared clean-build-dirs-and-reload action to the West flavor and replaces its text and
 * description with messages from the West bundle.
 */
package com.intellij.clion.west.actions

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.CMakeWestFlavor
import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractCleanBuildDirsAndReloadAction

class WestCleanBuildDirsAndReloadAction : AbstractCleanBuildDirsAndReloadAction(CMakeWestFlavor.INSTANCE) {
  init {
    // This is set once in init on the template presentation, so it applies before any update runs.
    templatePresentation.text = CLionWestBundle.message("west.action.cleanBuildDirAndReload.text")
    templatePresentation.description = CLionWestBundle.message("west.action.cleanBuildDirAndReload.description")
  }

  companion object {
    const val ID = "West.CleanBuildDirsAndReload"
  }
}
