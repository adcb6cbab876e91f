/*
 * Menu action that copies the live watches table's data to the clipboard as CSV, and is enabled
 * only while the table has at least one row.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class CopyTableToClipboardAction(private val table: LiveWatchesTreeTable) :
  DumbAwareAction(EmbeddedBundle.messagePointer("action.copy.table.to.clipboard.text")) {

  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    // Checked on the EDT at each update, so an empty table disables the action.
    e.presentation.isEnabled = table.rowCount > 0
  }

  override fun actionPerformed(e: AnActionEvent) {
    table.copyDataCsvToClipboard(false)
  }
}
