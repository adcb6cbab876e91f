/*
 * Toggle action bound to the activator's isShowOnlyOnWarning flag, for hiding the build tool
 * window when a build starts. Without a project it is disabled, reports unselected and ignores
 * clicks, and its update runs on a background thread.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareToggleAction
import com.jetbrains.cidr.cpp.CLionExecutionBundle

internal class ShowOnlyOnWarningAction : DumbAwareToggleAction(
  CLionExecutionBundle.message("auto.hide.and.show.on.warning.error"),
  CLionExecutionBundle.message("hide.this.tool.window.when.build.starts"),
  null
) {
  override fun update(e: AnActionEvent) {
    super.update(e)

    val project = e.project
    if (project == null) {
      e.presentation.isEnabled = false
      return
    }
    // Disabled whenever show-always is on, which ShowAlwaysAction sets; the stored show-on-warning
    // value is left untouched meanwhile and is re-checked on each update.
    e.presentation.isEnabled = !project.service<CLionBuildToolWindowActivator>().isShowAlways
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val project = e.project ?: return false
    return project.service<CLionBuildToolWindowActivator>().isShowOnlyOnWarning
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val project = e.project ?: return
    project.service<CLionBuildToolWindowActivator>().isShowOnlyOnWarning = state
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
