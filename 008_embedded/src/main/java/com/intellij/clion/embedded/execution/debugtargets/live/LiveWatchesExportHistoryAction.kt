/*
 * Toolbar action that exports the live watches table's history to CSV, enabled only when the table
 * has at least one row.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class LiveWatchesExportHistoryAction(private val table: LiveWatchesTreeTable)
  : DumbAwareAction({ EmbeddedBundle.message("action.export.history.text") }, AllIcons.General.History) {
    // Update runs on the EDT because it reads the Swing table's row count.
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = table.rowCount > 0
    }

    override fun actionPerformed(e: AnActionEvent) {
      exportHistoryCsv(table, e.coroutineScope)
    }
}
