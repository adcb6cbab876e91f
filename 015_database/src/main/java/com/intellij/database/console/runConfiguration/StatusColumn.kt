/*
 * Table column whose value for a file path is that path's entry in the editor's analysisResult
 * map. One StatusRenderer draws every cell.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.util.ui.ColumnInfo

import javax.swing.table.TableCellRenderer

class StatusColumn(private val editor: DatabaseScriptRunConfigurationSettingsEditor) : ColumnInfo<String, FileAnalysisResult>("") {
  private val statusRenderer = editor.StatusRenderer()

  override fun valueOf(item: String): FileAnalysisResult {
    // Every path listed in the table must already have an entry in analysisResult.
    return editor.analysisResult[item]!!
  }

  override fun getRenderer(o: String): TableCellRenderer {
    return statusRenderer
  }
}
