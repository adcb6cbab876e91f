package com.jetbrains.cidr.cpp.cmake.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

/** An action on a loaded CMake project: shown only while the project's CMake workspace is initialized. */
abstract class CMakeProjectAction : DumbAwareAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = getCMakeActionWorkspace(e) != null
  }

  companion object {
    /** The event's CMake workspace, when it is initialized. */
    @JvmStatic
    fun getCMakeActionWorkspace(e: AnActionEvent): CMakeWorkspace? =
      e.project?.let { CMakeWorkspace.getInstance(it) }?.takeIf { it.isInitialized }

    /** Whether the project is a CMake project of that flavor. */
    @JvmStatic
    fun checkFlavor(project: Project?, flavor: CMakeFlavor): Boolean =
      project != null && CMakeProjectFlavorService.getInstance(project).flavor == flavor
  }
}
