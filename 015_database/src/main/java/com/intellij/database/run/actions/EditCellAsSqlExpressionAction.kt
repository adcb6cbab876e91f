/*
 * Shows, hides or disables a grid action from a state derived from the current data grid, and on
 * invocation hands that grid to performEditCellAsSqlExpression; a null state hides the action
 * entirely.
 */
package com.intellij.database.run.actions

import com.intellij.database.datagrid.GridUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware

class EditCellAsSqlExpressionAction : AnAction(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    val grid = GridUtil.getDataGrid(e.dataContext)
    val presentation = e.presentation

    val state = getEditCellAsSqlExpressionActionState(grid)
    if (state == null) {
      presentation.isEnabledAndVisible = false
      return
    }

    presentation.applyPresentation(state.isExpressionMode)
    // Setting both flags first and then overriding isEnabled leaves the action visible but
    // possibly greyed out.
    presentation.isEnabledAndVisible = true
    presentation.isEnabled = state.isEnabled
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Without a grid, the action does nothing.
    val grid = GridUtil.getDataGrid(e.dataContext) ?: return
    performEditCellAsSqlExpression(grid)
  }
}
