/*
 * Colors unselected rows of the dialog's property diff table by the row status from the table
 * model, on top of the default cell rendering.
 */
package com.intellij.database.model.migration

import com.intellij.database.model.migration.DiffStatus.MODIFIED
import java.awt.Component
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

/**
 * Renderer used to highlight table cells with delta properties
 */
class MetaPropertiesCellRenderer(private val dialog: DbMigrationDialog) : DefaultTableCellRenderer() {
  override fun getTableCellRendererComponent(table: JTable?,
                                             value: Any?,
                                             isSelected: Boolean,
                                             hasFocus: Boolean,
                                             row: Int,
                                             column: Int): Component {
    val result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
    // Selected rows keep the selection highlight.
    if (!dialog.propsDiffTable.isRowSelected(row)) {
      val model = dialog.propsDiffTableModel
      val diffStatus = model.getRowStatus(row)
      // Only MODIFIED rows get a status color; any other status resets the background to null,
      // clearing a color left from an earlier row.
      result.background = if (diffStatus != MODIFIED) null else diffStatus.getBackground()
    }
    return result
  }
}
