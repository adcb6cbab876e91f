package com.intellij.database.actions

import com.intellij.database.DatabaseDataKeys
import com.intellij.database.run.ui.CellViewer
import com.intellij.database.run.ui.ExpressionEditorCellViewer
import com.intellij.database.run.ui.isExpressionValuesSupported
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware

class ToggleSqlExpressionModeAction : ToggleAction(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  
  /**
   * Shown only for an expression editor cell viewer inside a data grid that supports expression
   * values.
   */
  override fun update(e: AnActionEvent) {
    // The base update runs first; the visibility set below then overrides it.
    super.update(e)
    val viewer = getViewer(e)
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY)
    if (viewer != null && grid != null) {
      e.presentation.isEnabledAndVisible = isExpressionValuesSupported(grid)
    }
    else {
      e.presentation.isEnabledAndVisible = false
    }
  }

  private fun getViewer(e: AnActionEvent): ExpressionEditorCellViewer? {
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return null

    // The editor holds its viewer in user data; other viewer types give null, which disables the
    // toggle.
    return editor.getUserData(CellViewer.CELL_VIEWER_KEY) as? ExpressionEditorCellViewer
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    // With no viewer the toggle reads as off.
    return getViewer(e)?.isExpressionMode ?: false
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // Switching the mode also converts the current value, not just the display.
    getViewer(e)?.setExpressionModeWithConversion(state)
  }
}
