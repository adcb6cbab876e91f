/*
 * Context action that copies table data as CSV through copyDataCsvToClipboard, enabled only when
 * something is selected.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class CopySelectionToClipboardAction(private val table: LiveWatchesTreeTable)
  : DumbAwareAction(EmbeddedBundle.messagePointer("action.copy.selection.to.clipboard.text")) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    // Enabled only while at least one row is selected, so the copy never runs on an empty
    // selection.
    e.presentation.isEnabled = !table.selectionModel.isSelectionEmpty
  }

  override fun actionPerformed(e: AnActionEvent) {
    copyDataCsvToClipboard(table, true)
  }
}
