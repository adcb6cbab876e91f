/*
 * Toggles a data grid cell editor between plain value input and SQL expression input. Each method
 * finds the viewer through CELL_VIEWER_KEY in the focused editor's user data. Only an
 * ExpressionEditorCellViewer counts, so any other viewer leaves the action hidden and unselected.
 */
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
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    val viewer = getViewer(e)
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY)
    if (viewer != null && grid != null) {
      // Even with a matching viewer, the action shows only when the grid supports expression
      // values.
      e.presentation.setEnabledAndVisible(isExpressionValuesSupported(grid))
    }
    else {
      e.presentation.setEnabledAndVisible(false)
    }
  }

  private fun getViewer(e: AnActionEvent): ExpressionEditorCellViewer? {
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return null
    val viewer = editor.getUserData(CellViewer.CELL_VIEWER_KEY)
    return viewer as? ExpressionEditorCellViewer
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val viewer = getViewer(e)
    // A missing viewer reads as unselected rather than failing.
    return viewer?.isExpressionMode() ?: false
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val viewer = getViewer(e)
    // With no expression viewer, the toggle is ignored silently.
    if (viewer != null) {
      viewer.setExpressionModeWithConversion(state)
    }
  }
}
