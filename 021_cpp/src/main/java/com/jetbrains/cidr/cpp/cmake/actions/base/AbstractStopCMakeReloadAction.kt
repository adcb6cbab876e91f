package com.jetbrains.cidr.cpp.cmake.actions.base

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.cpp.cmake.actions.CMakeProjectAction
import com.jetbrains.cidr.cpp.cmake.actions.FlavoredCMakeAction
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor

/** Stops the running reload of a CMake project of the flavor. */
abstract class AbstractStopCMakeReloadAction(flavor: CMakeFlavor) : FlavoredCMakeAction(flavor) {
  override fun actionPerformed(e: AnActionEvent) {
    CMakeProjectAction.getCMakeActionWorkspace(e)?.cancelActiveReload()
  }
}
