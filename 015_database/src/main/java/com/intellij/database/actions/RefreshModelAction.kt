/*
 * Refreshes the model for the current selection. update applies the refreshCheck status, and
 * actionPerformed calls regularRefreshPerform when a project exists.
 */
package com.intellij.database.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class RefreshModelAction : BaseRefreshAction() {
  override fun update(e: AnActionEvent) {
    val status = refreshCheck(e.dataContext, false)
    e.applyStatus(status)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    val project = e.project ?: return
    regularRefreshPerform(project, dataContext)
  }
}
