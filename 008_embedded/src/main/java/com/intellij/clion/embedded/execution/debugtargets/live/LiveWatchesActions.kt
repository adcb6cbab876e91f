package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.DumbAwareToggleAction

/** A preset sampling period of the live watches. */
internal class RefreshFrequencyAction(private val table: LiveWatchesTreeTable, private val periodMs: Int, textKey: String)
  : DumbAwareToggleAction(EmbeddedBundle.messagePointer(textKey)) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun isSelected(e: AnActionEvent): Boolean = table.refreshIntervalMSec == periodMs

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    if (!state) return
    table.refreshIntervalMSec = periodMs
    table.stopStartRefreshing(table.schedule.get() != null)
  }
}

/** Stops and restarts the sampling. */
internal class PauseAction(private val table: LiveWatchesTreeTable)
  : DumbAwareToggleAction(EmbeddedBundle.message("livewatches.action.pause.text"), null, AllIcons.Actions.Pause) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun isSelected(e: AnActionEvent): Boolean = table.schedule.get() == null

  override fun setSelected(e: AnActionEvent, state: Boolean) = table.stopStartRefreshing(!state)
}

/** Samples the watches once now. */
internal class RefreshAction(private val table: LiveWatchesTreeTable)
  : DumbAwareAction(EmbeddedBundle.messagePointer("livewatches.action.refresh.text"), AllIcons.Actions.Refresh) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun actionPerformed(e: AnActionEvent) = table.updateValues(false)
}

/** Removes the selected watches. */
internal class RemoveAction(private val table: LiveWatchesTreeTable)
  : DumbAwareAction(EmbeddedBundle.messagePointer("livewatches.action.remove.text"), AllIcons.General.Remove) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  private fun selected(): List<LiveWatchesItem> =
    table.tree.selectionPaths.orEmpty().mapNotNull { it.lastPathComponent as? LiveWatchesItem }.filter { it.parent == table.root }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = selected().isNotEmpty()
  }

  override fun actionPerformed(e: AnActionEvent) {
    selected().forEach { table.root.remove(it) }
    table.tableModel.nodeStructureChanged(table.root)
    table.storeState()
    table.updateValues(true)
  }
}

/** Copies the selected rows' cells, tab-separated. */
internal class CopyCellsAction(private val table: LiveWatchesTreeTable)
  : DumbAwareAction(EmbeddedBundle.messagePointer("action.copy.cells.text")) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = !table.selectionModel.isSelectionEmpty
  }

  override fun actionPerformed(e: AnActionEvent) = copyDataCsvToClipboard(table, true, '\t')
}
