/*
 * Toggle action bound to the project-level isShowAlways flag of CLionBuildToolWindowActivator,
 * which decides whether the build tool window is always shown when a build starts. Without a
 * project it reports unselected and ignores clicks, and its state is evaluated on a background
 * thread.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareToggleAction
import com.jetbrains.cidr.cpp.CLionExecutionBundle

internal class ShowAlwaysAction : DumbAwareToggleAction(
  CLionExecutionBundle.message("always.show.on.build"),
  CLionExecutionBundle.message("always.show.this.tool.window.when.build.starts"),
  null
) {
  override fun isSelected(e: AnActionEvent): Boolean {
    val project = e.project ?: return false
    return project.service<CLionBuildToolWindowActivator>().isShowAlways
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val project = e.project ?: return
    project.service<CLionBuildToolWindowActivator>().isShowAlways = state
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
