/*
 * Expands a data grid's selection to whole columns. The action is shown only when
 * hasTableWithSelection holds, and it also works inside modal dialogs.
 */
package com.intellij.database.actions

import com.intellij.database.actions.util.hasTableWithSelection
import com.intellij.database.actions.util.hasVisibleSelection
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.run.actions.GridAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class SelectTableColumnAction : DumbAwareAction(), GridAction {
  init {
    isEnabledInModalContext = true
  }

  /**
   * update runs on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(hasTableWithSelection(e))
  }

  override fun actionPerformed(e: AnActionEvent) {
    val grid = GridUtil.getDataGrid(e.dataContext) ?: return
    // Nothing happens if no grid is found or its selection isn't visible.
    if (!hasVisibleSelection(grid)) return

    grid.selectionModel.selectWholeColumn()
  }
}
