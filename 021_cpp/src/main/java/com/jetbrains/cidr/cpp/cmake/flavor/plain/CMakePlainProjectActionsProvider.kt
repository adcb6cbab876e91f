/*
 * Supplies the plain CMake flavor's project actions by fetching registered actions with fixed ids
 * from the ActionManager service. Each property is a getter, so the service lookup runs on every
 * read and no action is cached in this object.
 */
package com.jetbrains.cidr.cpp.cmake.flavor.plain

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.service
import com.jetbrains.cidr.cpp.cmake.actions.base.CMakeProjectActionsProvider

object CMakePlainProjectActionsProvider : CMakeProjectActionsProvider {
    override val clearCacheAndReloadAction: AnAction get() = service<ActionManager>().getAction("CMake.ClearCacheAndReload")

    override val cleanBuildDirsAndReloadAction: AnAction get() = service<ActionManager>().getAction("CMake.CleanBuildDirsAndReload")

    override val reloadAction: AnAction get() = service<ActionManager>().getAction("CMake.ReloadCMakeProject")

    override val stopReloadAction: AnAction get() = service<ActionManager>().getAction("CMake.StopReload")
}
