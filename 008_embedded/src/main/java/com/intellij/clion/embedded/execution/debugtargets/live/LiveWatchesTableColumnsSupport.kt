package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareToggleAction
import javax.swing.table.TableColumn

/** The columns of the live watches table: named by their bundle keys, shown or hidden, kept in the workspace. */
internal object LiveWatchesTableColumnsSupport {
  private val allColumns = HashMap<LiveWatchesTreeTable, List<TableColumn>>()

  /** Titles the columns, remembers them all and reapplies the saved order, widths and hidden ones. */
  fun install(table: LiveWatchesTreeTable) {
    val columns = table.columnModel.columns.toList()
    columns.forEach {
      it.identifier = LIVE_WATCHES_COLUMNS[it.modelIndex].name
      it.headerValue = EmbeddedBundle.message(LIVE_WATCHES_COLUMNS[it.modelIndex].name)
    }
    allColumns[table] = columns
    val listener = LiveWatchesColumnModelListener(table)
    listener.loadColumnInfo()
    table.columnModel.addColumnModelListener(listener)
  }

  fun createColumnsActionGroup(table: LiveWatchesTreeTable): ActionGroup =
    DefaultActionGroup(EmbeddedBundle.messagePointer("livewatches.actiongroup.columns.text"), true).apply {
      templatePresentation.icon = AllIcons.Actions.Show
      LIVE_WATCHES_COLUMNS.drop(1).forEach { info ->
        add(object : DumbAwareToggleAction(EmbeddedBundle.messagePointer(info.name)) {
          override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

          override fun isSelected(e: AnActionEvent): Boolean = table.columnModel.columns.toList().any { it.identifier == info.name }

          override fun setSelected(e: AnActionEvent, state: Boolean) {
            val column = allColumns[table]?.firstOrNull { it.identifier == info.name } ?: return
            if (state) table.columnModel.addColumn(column) else table.columnModel.removeColumn(column)
          }
        })
      }
    }
}
