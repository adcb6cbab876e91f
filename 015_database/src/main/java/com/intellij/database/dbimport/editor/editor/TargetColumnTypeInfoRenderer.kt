/*
 * Renders a target column type cell. A non-null value appears as plain text, while a null value
 * shows, in gray, the type the owner derives for this mapping and source column.
 */
package com.intellij.database.dbimport.editor.editor

import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTable

class TargetColumnTypeInfoRenderer(private val owner: DbMappingColumnsEditor<*>,
                                   private val mapping: MappingData.ColumnMapping,
                                   private val srcCol: DetectedColumnsData.Column?) : ColoredTableCellRenderer() {
  override fun customizeCellRenderer(table: JTable,
                                     value: Any?,
                                     selected: Boolean,
                                     hasFocus: Boolean,
                                     row: Int,
                                     column: Int) {
    value?.let {
      append(
        it.toString()
      )
    } ?: let {
      append(
        owner.getTargetColumnType(mapping, srcCol),
        SimpleTextAttributes.GRAY_ATTRIBUTES)
    }
  }
}
