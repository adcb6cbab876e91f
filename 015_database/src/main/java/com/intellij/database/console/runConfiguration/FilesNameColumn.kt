/*
 * Table column whose value for a file path is the path itself. One FileRenderer for the editor's
 * project draws every cell, and every cell is editable.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationSettingsEditor.FileRenderer
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.LocalPathCellEditor

import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

class FilesNameColumn(private val editor: DatabaseScriptRunConfigurationSettingsEditor) : ColumnInfo<String, String>("") {
  private val fileRenderer = FileRenderer(editor.project)

  override fun valueOf(item: String): String {
    return item
  }

  override fun getRenderer(o: String): TableCellRenderer {
    return fileRenderer
  }

  override fun isCellEditable(item: String): Boolean {
    return true
  }

  /**
   * A new LocalPathCellEditor is created on each call, while the renderer is built only once per
   * column.
   */
  override fun getEditor(item: String): TableCellEditor {
    return LocalPathCellEditor(editor.project)
  }
}
