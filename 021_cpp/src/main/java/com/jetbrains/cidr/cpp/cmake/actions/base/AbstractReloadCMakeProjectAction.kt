package com.jetbrains.cidr.cpp.cmake.actions.base

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.cpp.cmake.actions.CMakeProjectAction
import com.jetbrains.cidr.cpp.cmake.actions.FlavoredCMakeAction
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask

/** Reloads a CMake project of the flavor: every enabled profile is generated again, whether its files changed or not. */
abstract class AbstractReloadCMakeProjectAction(flavor: CMakeFlavor) : FlavoredCMakeAction(flavor) {
  override fun actionPerformed(e: AnActionEvent) {
    CMakeProjectAction.getCMakeActionWorkspace(e)?.scheduleReload(CMakeWorkspaceReloadTask.force())
  }
}
