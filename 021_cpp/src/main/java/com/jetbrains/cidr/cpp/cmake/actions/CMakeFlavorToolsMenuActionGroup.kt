package com.jetbrains.cidr.cpp.cmake.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor

/** A flavor's group of project actions in the Tools menu (its children registered with it): shown for a loaded CMake project of that flavor. */
open class CMakeFlavorToolsMenuActionGroup(val flavor: CMakeFlavor) : DefaultActionGroup() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = CMakeProjectAction.getCMakeActionWorkspace(e) != null && CMakeProjectAction.checkFlavor(e.project, flavor)
  }
}
