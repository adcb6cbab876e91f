/*
 * Refresh action whose availability comes from the inherited refresh check on the event's data
 * context. Tree or editor-object contexts need a project and go through diagnosticRefreshPerform,
 * while any other context passes the selected elements with group parents to DiagnosticRefresh.
 */
package com.intellij.database.actions

import com.intellij.database.actions.diagnostic.DiagnosticRefresh
import com.intellij.database.view.editorObject
import com.intellij.database.view.fromDatabaseTree
import com.intellij.database.view.selectedDbElementsWithParentsForGroups
import com.intellij.openapi.actionSystem.AnActionEvent

class DiagnosticRefreshAction : BaseRefreshAction(null) {
  override fun update(e: AnActionEvent) {
    val context = e.dataContext
    val status = refreshCheck(context, true)
    e.applyStatus(status)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val context = e.dataContext

    if (context.fromDatabaseTree() || context.editorObject != null) {
      val project = e.project ?: return
      diagnosticRefreshPerform(project, context, templateText)
    } else {
      // Here a missing project does not stop the action and is passed on as null.
      val project = e.project
      DiagnosticRefresh.performDiagnosticRefresh(project, context.selectedDbElementsWithParentsForGroups, templateText)
    }
  }
}
