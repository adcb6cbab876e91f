package com.jetbrains.cidr.cpp.cmake.actions.base

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.cpp.cmake.actions.CMakeProjectAction
import com.jetbrains.cidr.cpp.cmake.actions.FlavoredCMakeAction
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor

/** Unloads a CMake project of the flavor: its folder is no longer linked and its model is dropped. */
abstract class AbstractUnloadCMakeProjectAction(flavor: CMakeFlavor) : FlavoredCMakeAction(flavor) {
  override fun actionPerformed(e: AnActionEvent) {
    CMakeProjectAction.getCMakeActionWorkspace(e)?.unlinkCMakeProject()
  }
}
