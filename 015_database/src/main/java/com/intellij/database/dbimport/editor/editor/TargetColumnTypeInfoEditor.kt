/*
 * Edits a target column type in the given EditorTextField. If the cell has no value, the field
 * starts with the default type the owner computes for this mapping and source column. On read-back
 * that default is dropped again, so only a type that differs from it is stored.
 */
package com.intellij.database.dbimport.editor.editor

import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.ui.EditorTextField
import com.intellij.util.text.nullize
import java.awt.Component
import javax.swing.AbstractCellEditor
import javax.swing.JTable
import javax.swing.table.TableCellEditor

class TargetColumnTypeInfoEditor(private val editor: EditorTextField,
                                 private val item: MappingData.ColumnMapping?,
                                 private val owner: DbMappingColumnsEditor<*>,
                                 private val srcCol: DetectedColumnsData.Column?) : AbstractCellEditor(), TableCellEditor {
  override fun getCellEditorValue(): Any? {
    // Blank text and text equal to the default both give null. For example, with default INTEGER,
    // leaving INTEGER in the field stores null.
    return editor.text.nullize()?.takeIf { it != defType }
  }

  override fun getTableCellEditorComponent(table: JTable?,
                                           value: Any?,
                                           isSelected: Boolean,
                                           row: Int,
                                           column: Int): Component {
    editor.text = value?.toString() ?: defType ?: ""
    return editor
  }

  /**
   * Recomputed on every read, and null when there is no column mapping.
   */
  private val defType: String?
    get() = item?.let { owner.getTargetColumnType(it, srcCol) }
}
