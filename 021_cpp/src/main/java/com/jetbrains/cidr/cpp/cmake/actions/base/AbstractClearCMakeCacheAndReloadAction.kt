package com.jetbrains.cidr.cpp.cmake.actions.base

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.cpp.cmake.actions.CMakeProjectAction
import com.jetbrains.cidr.cpp.cmake.actions.FlavoredCMakeAction
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask

/** Reloads a CMake project of the flavor from a clean cache: CMake's generated files are deleted first. */
abstract class AbstractClearCMakeCacheAndReloadAction(flavor: CMakeFlavor) : FlavoredCMakeAction(flavor) {
  override fun actionPerformed(e: AnActionEvent) {
    CMakeProjectAction.getCMakeActionWorkspace(e)?.scheduleReload(CMakeWorkspaceReloadTask.clearCache())
  }
}
