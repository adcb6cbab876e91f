package com.intellij.database.run.actions

import com.intellij.database.data.types.domain.Domain
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.selectedCellRequest
import com.intellij.database.run.ui.grid.editors.GridCellEditorsUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.text.StringUtil

class ChangeCellTypeAction(private val grid: DataGrid, val domain: Domain) : ToggleAction(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.text = domain.simpleName()
    super.update(e)
  }

  /**
   * The entry shows as checked when the guessed editing type of the selected cell matches this
   * domain's simple name, ignoring case.
   */
  override fun isSelected(e: AnActionEvent): Boolean {
    val request = grid.selectedCellRequest()
    return StringUtil.equalsIgnoreCase(domain.simpleName(), GridCellEditorsUtil.guessTypeNameForEditing(request))
  }

  /**
   * The state argument is ignored, so choosing the entry always applies the domain and never
   * toggles it off.
   */
  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val rows = grid.selectionModel.selectedRows
    val columns = grid.selectionModel.selectedColumns
    // With no selected row or column there is nothing to convert, so the call returns early.
    if (rows.asIterable().isEmpty() || columns.asIterable().isEmpty()) return
    // The lead cell is passed along separately so the change can treat the cell being edited
    // differently from the rest of the selection.
    val editedRow = grid.selectionModel.leadSelectionRow
    val editedColumn = grid.selectionModel.leadSelectionColumn
    changeCellType(grid, rows, columns, domain, editedRow, editedColumn)
  }
}
