/*
 * Builds the view's extra-options action list on demand from the database view carried in the
 * event; with no such view the group is empty. It offers the auto-scroll-from-source toggle plus a
 * subgroup holding the console toolbar toggle.
 */
package com.intellij.database.view

import com.intellij.database.actions.DvOptionToggleAction
import com.intellij.database.console.JdbcConsole
import com.intellij.database.explorer.structure.DvViewOptions
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAware

internal class DatabaseViewMoreOptionsGroup : ActionGroup(), DumbAware {
  /**
   * Created once per group instance, but its single child is rebuilt for each event's project and
   * is omitted when the event has no project.
   */
  private val consoleToolbarSubgroup: ActionGroup = object : DefaultActionGroup() {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
      val project = e?.project ?: return EMPTY_ARRAY
      return arrayOf(JdbcConsole.createToggleConsoleToolbarAction(project))
    }
  }

  init {
    setAsPrimary(consoleToolbarSubgroup, false)
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    val treeModel = e?.getData(DatabaseView.DATABASE_VIEW_KEY)?.mutableViewOptions ?: return arrayOf()

    return arrayOf(
      DvOptionToggleAction.of(treeModel, DvViewOptions.autoScrollingFromSourcesOption),
      consoleToolbarSubgroup,
    )
  }
}
