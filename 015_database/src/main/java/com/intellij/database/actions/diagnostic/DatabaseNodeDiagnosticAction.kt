/*
 * Action, usable while indexes are being built, that hands the current project and the event's
 * data context to DatabaseNodeDiagnosticDialog.showDiagnostics; its update keeps the inherited
 * behavior.
 */
package com.intellij.database.actions.diagnostic

import com.intellij.database.explorer.internals.DatabaseNodeDiagnosticDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class DatabaseNodeDiagnosticAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Without a project the action ends silently and shows nothing.
    val project = e.project ?: return
    val dc = e.dataContext
    DatabaseNodeDiagnosticDialog.showDiagnostics(project, dc)
  }
}
