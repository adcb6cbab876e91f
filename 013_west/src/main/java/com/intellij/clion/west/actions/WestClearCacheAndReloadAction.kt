/*
 * Binds the shared clear-cache-and-reload action to the West flavor; WestProjectActionsProvider
 * resolves its ID through ActionManager.
 */
package com.intellij.clion.west.actions

import com.intellij.clion.west.CMakeWestFlavor
import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractClearCMakeCacheAndReloadAction

class WestClearCacheAndReloadAction : AbstractClearCMakeCacheAndReloadAction(CMakeWestFlavor.INSTANCE) {
  companion object {
    const val ID = "West.ClearCacheAndReload"
  }
}
