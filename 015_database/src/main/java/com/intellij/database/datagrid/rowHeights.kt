// Stand-in for the data grid platform: tables whose rows are as high as their highest cell.
@file:JvmName("RowHeights")
package com.intellij.database.datagrid

import javax.swing.JTable
import javax.swing.event.TableModelEvent

/** Keeps the height of each row of the table to the preferred height of its highest cell. */
fun JTable.setupDynamicRowHeight() {
  fun update() {
    for (row in 0 until rowCount) {
      var height = rowHeight
      for (column in 0 until columnCount) {
        val component = prepareRenderer(getCellRenderer(row, column), row, column)
        height = maxOf(height, component.preferredSize.height)
      }
      if (getRowHeight(row) != height) setRowHeight(row, height)
    }
  }
  model.addTableModelListener { e -> if (e.type != TableModelEvent.DELETE) update() }
  update()
}
