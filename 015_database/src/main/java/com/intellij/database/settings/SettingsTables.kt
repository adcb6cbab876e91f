package com.intellij.database.settings

import com.intellij.ui.TableUtil
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.TableModel

/** Prepares a table of editable rules: one row selected at a time, an edit ends when the table loses the focus. */
internal fun initTable(table: JTable) {
  table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
  table.putClientProperty("terminateEditOnFocusLost", true)
  table.tableHeader.reorderingAllowed = false
}

/** Removes the selected rows through the remover, from the last up, and selects the row that took the first one's place. */
internal fun doRemoveRows(table: JTable, remover: (TableModel, Int) -> Unit) {
  TableUtil.stopEditing(table)
  val rows = table.selectedRows.sortedDescending()
  if (rows.isEmpty()) return
  for (row in rows) remover(table.model, row)
  val next = minOf(rows.last(), table.rowCount - 1)
  if (next >= 0) TableUtil.selectRows(table, intArrayOf(next))
}

/** Selects the last row and starts editing its first cell. */
internal fun editLastRow(table: JTable) {
  val row = table.rowCount - 1
  if (row < 0) return
  TableUtil.selectRows(table, intArrayOf(row))
  TableUtil.scrollSelectionToVisible(table)
  if (TableUtil.editCellAt(table, row, 0)) table.editorComponent?.requestFocusInWindow()
}
