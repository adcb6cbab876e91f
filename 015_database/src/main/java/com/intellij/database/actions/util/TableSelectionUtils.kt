@file:JvmName("TableSelectionUtilsKt")

package com.intellij.database.actions.util

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

/** The rows selected in the grid; none without a grid. */
fun selectedRowsCount(grid: DataGrid?): Int = grid?.selectionModel?.selectedRowCount ?: 0

/** A selection of at least one cell the grid shows: a selected row and a visible column. */
fun hasVisibleSelection(grid: DataGrid): Boolean =
  selectedRowsCount(grid) > 0 && grid.visibleColumnCount > 0 && grid.selectionModel.selectedColumnCount > 0

/** A grid (not an editor) in the context whose selection shows. */
fun hasTableWithSelection(e: AnActionEvent): Boolean {
  if (e.getData(CommonDataKeys.EDITOR) != null) return false
  val grid = GridUtil.getDataGrid(e.dataContext) ?: return false
  return hasVisibleSelection(grid)
}
