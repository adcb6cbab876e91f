/*
 * Toolbar action that clears the live-watch history held by the table, enabled only while the
 * table shows rows.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class ClearHistoryAction(private val table: LiveWatchesTreeTable)
  : DumbAwareAction({ EmbeddedBundle.message("action.clear.history.text") }, AllIcons.Actions.ClearCash) {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    // With zero rows there is nothing to clear, so the button greys out; update runs on the EDT as
    // declared above.
    e.presentation.isEnabled = table.rowCount > 0
  }

  override fun actionPerformed(e: AnActionEvent) = table.clearHistory()
}
