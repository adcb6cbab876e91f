/*
 * Gives the shared CMake code the four West maintenance actions. Each one is looked up by its ID
 * in ActionManager whenever the property is read, rather than being created here.
 */
package com.intellij.clion.west.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.service
import com.jetbrains.cidr.cpp.cmake.actions.base.CMakeProjectActionsProvider

object WestProjectActionsProvider : CMakeProjectActionsProvider {
  /**
   * The getters run on every read, so the provider keeps no state of its own.
   */
  override val clearCacheAndReloadAction: AnAction
    get() = service<ActionManager>().getAction(WestClearCacheAndReloadAction.ID)
  override val cleanBuildDirsAndReloadAction: AnAction
    get() = service<ActionManager>().getAction(WestCleanBuildDirsAndReloadAction.ID)
  override val reloadAction: AnAction
    get() = service<ActionManager>().getAction(ReloadWestProjectAction.ID)
  override val stopReloadAction: AnAction
    get() = service<ActionManager>().getAction(StopWestReloadAction.ID)
}
