/*
 * Binds the shared stop-reload action to the West flavor; WestProjectActionsProvider looks it up
 * by ID.
 */
package com.intellij.clion.west.actions

import com.intellij.clion.west.CMakeWestFlavor
import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractStopCMakeReloadAction

class StopWestReloadAction : AbstractStopCMakeReloadAction(CMakeWestFlavor.INSTANCE) {
  companion object {
    const val ID = "West.StopReload"
  }
}
