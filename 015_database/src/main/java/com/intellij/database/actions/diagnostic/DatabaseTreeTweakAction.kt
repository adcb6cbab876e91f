/*
 * Action that is shown and enabled only when there is a project whose database view is visible.
 * Running it opens a DatabaseTreeTweakDialog for that project and calls doIt.
 */
package com.intellij.database.actions.diagnostic

import com.intellij.database.explorer.internals.DatabaseTreeTweakDialog
import com.intellij.database.view.DatabaseView
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class DatabaseTreeTweakAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  /**
   * Either missing condition leads to hideAndDisable, so the action appears only where the dialog
   * has a visible tree to work on.
   */
  override fun update(e: AnActionEvent) {
    val project = e.project
    if (project == null) {
      hideAndDisable(e)
      return
    }
    if (DatabaseView.getDatabaseViewIfVisible(project) == null) {
      hideAndDisable(e)
      return
    }
    e.presentation.setEnabledAndVisible(true)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // A missing project at invocation ends the action with no effect.
    val project = e.project ?: return
    DatabaseTreeTweakDialog(project).doIt()
  }
}
