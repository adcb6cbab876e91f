package com.intellij.database.run.actions

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.util.Key
import java.awt.Color
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JTable

/** The patcher of a grid shown in the editor under its statement (notebook mode). */
@JvmField
val RESULTS_PATCHER: Key<NotebookGridPatcher> = Key.create("DataGrid.NotebookGridPatcher")

/** Fits a grid shown in the editor under its statement to its rows: as high as its rows, up to [maxRows] of them, framed by a line. */
class NotebookGridPatcher(private val grid: DataGrid, private val maxRows: Int) {
  fun updateHeight() {
    val panel = grid.panel.component
    val table = grid.resultView.component as? JTable
    val rows = minOf(grid.dataModel.rowCount, maxRows)
    val viewHeight = if (table == null) grid.resultView.component.preferredSize.height
                     else rows * table.rowHeight + (table.tableHeader?.preferredSize?.height ?: 0)
    val extra = listOfNotNull(grid.panel.topComponent, grid.panel.bottomComponent).filter { it.isVisible }.sumOf { it.preferredSize.height }
    val insets = panel.insets
    panel.preferredSize = Dimension(panel.preferredSize.width, viewHeight + extra + insets.top + insets.bottom)
    panel.revalidate()
  }

  fun updateBorders() {
    val panel = grid.panel.component
    panel.border = if (grid.dataModel.columnCount == 0) BorderFactory.createEmptyBorder() else BorderFactory.createLineBorder(Color.GRAY)
    panel.revalidate()
    panel.repaint()
  }
}
