/*
 * Offers to convert a plain CMake project to west, or a non-plain one back to CMake. update runs
 * on a background thread and labels the action for the direction that applies. actionPerformed
 * launches ConvertProjectUtils.convert on the default dispatcher.
 */
package com.intellij.clion.west.actions

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.WestProjectPathService
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.cpp.cmake.actions.CMakeProjectAction
import com.jetbrains.cidr.cpp.cmake.flavor.plain.isInitializedPlainCMakeProject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConvertProjectAction : CMakeProjectAction() {

  override fun update(e: AnActionEvent) {
    super.update(e)

    val project = e.project ?: return

    if (project.isInitializedPlainCMakeProject()) {
      val westParentPath = WestProjectPathService.getInstance(project).westConfigParentPath
      if (westParentPath != null) {
        e.presentation.text = CLionWestBundle.message("west.actions.convert.to.west")
      } else {
        // A plain project with no known west config parent path has no west target, so the action
        // is hidden entirely rather than just disabled.
        e.presentation.isEnabledAndVisible = false
      }
    }
    else {
      e.presentation.text = CLionWestBundle.message("west.actions.convert.to.cmake")
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    e.coroutineScope.launch(Dispatchers.Default) {
      ConvertProjectUtils.convert(project)
    }
  }
}
