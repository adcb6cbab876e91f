/*
 * Edits cells of the owner's foreignKeysTable in one reused regular-expression field: the value
 * loads as text, Enter ends editing, and the text returns as the new value.
 */
package com.intellij.database.settings

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.EditorTextField
import com.intellij.ui.TableUtil
import com.intellij.util.ui.AbstractTableCellEditor
import java.awt.Component
import javax.swing.JTable
import org.intellij.lang.regexp.RegExpFileType

class ForeignKeysCellEditor(project: Project, owner: DatabaseSettingsOther) : AbstractTableCellEditor() {
  val field = EditorTextField(project, RegExpFileType.INSTANCE)

  init {
    // Enter finishes editing of the table cell
    object : DumbAwareAction() {
      override fun actionPerformed(e: AnActionEvent) {
        // Checks isEditing first, so Enter does nothing when no cell of that table is being
        // edited.
        if (owner.foreignKeysTable.isEditing) TableUtil.stopEditing(owner.foreignKeysTable)
      }
    }.registerCustomShortcutSet(CommonShortcuts.ENTER, field)
  }

  override fun getTableCellEditorComponent(table: JTable, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
    val s = value?.toString() ?: ""
    field.text = s
    return field
  }

  /**
   * Empty text becomes null, so a null cell shown as empty comes back as null.
   */
  override fun getCellEditorValue(): Any? = StringUtil.nullize(field.text)
}
