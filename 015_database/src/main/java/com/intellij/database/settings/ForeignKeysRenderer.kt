/*
 * Draws table cells in a regular-expression highlighted text renderer whose lifetime follows the
 * given Disposable.
 */
package com.intellij.database.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextFieldCellRenderer
import javax.swing.JTable
import org.intellij.lang.regexp.RegExpLanguage

class ForeignKeysRenderer(project: Project, language: RegExpLanguage, disposable: Disposable)
  : EditorTextFieldCellRenderer(project, language, disposable) {
  /**
   * Null values render as an empty string.
   */
  override fun getText(table: JTable, value: Any?, row: Int, column: Int): String {
    return value?.toString() ?: ""
  }
}
