/*
 * Two project actions restore data sources from the project's DataSourcesHistory. The abstract
 * base handles enabling and project lookup, and each subclass only chooses the flag for
 * restoreDataSources: true for Missing, false for Removed.
 */
package com.intellij.database.actions

import com.intellij.database.dataSource.history.DataSourcesHistory
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project

abstract class RestoreDataSourcesFromHistory : DumbAwareAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Without a project the action does nothing.
    actionPerformedImpl(e.project ?: return)
  }

  abstract fun actionPerformedImpl(project: Project)

  class Missing : RestoreDataSourcesFromHistory() {
    override fun actionPerformedImpl(project: Project) = DataSourcesHistory.getInstance(project).restoreDataSources(true)
  }

  class Removed : RestoreDataSourcesFromHistory() {
    override fun actionPerformedImpl(project: Project) = DataSourcesHistory.getInstance(project).restoreDataSources(false)
  }
}
