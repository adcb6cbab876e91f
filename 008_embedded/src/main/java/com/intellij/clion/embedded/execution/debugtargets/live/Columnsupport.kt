/*
 * Defines the six columns of the live-watches tree table, each turning a LiveWatchesItem into cell
 * text, plus a helper that renders a cell when the column may be missing. Each column is built
 * from a bundle key.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import org.jetbrains.annotations.PropertyKey

@PropertyKey(resourceBundle = "messages.EmbeddedBundle")
const val WATCH_COLUMN_ID = "livewatches.column.name.watch"


val LIVE_WATCHES_COLUMNS: Array<LiveWatchesColumnInfo> = arrayOf(
  object : LiveWatchesColumnInfo(WATCH_COLUMN_ID) {
    override fun getText(variable: LiveWatchesItem): String {
      return variable.expression
    }

    // Reporting TreeTableModel as the column class is how the tree table picks the column that
    // draws the tree, so expressions get expand handles.
    override fun getColumnClass() = TreeTableModel::class.java
  },
  object : LiveWatchesColumnInfo("livewatches.column.name.type") {
    override fun getText(variable: LiveWatchesItem): String {
      // When evaluation failed, the type cell shows the error label rather than the description.
      return if (variable.state.get() == ValueState.ERROR) EmbeddedBundle.message("label.type.error")
      else variable.description
    }
  },
  object : LiveWatchesColumnInfo("livewatches.column.name.value") {
    override fun getText(variable: LiveWatchesItem): String {
      return variable.formatText(variable.lastValue)
    }
  },
  object : LiveWatchesColumnInfo("livewatches.column.name.max") {
    override fun getText(variable: LiveWatchesItem): String {
      return variable.formatText(variable.max)
    }
  },
  object : LiveWatchesColumnInfo("livewatches.column.name.min") {
    override fun getText(variable: LiveWatchesItem): String {
      return variable.formatText(variable.min)
    }
  },
  object : LiveWatchesColumnInfo("livewatches.column.name.changes") {
    override fun getText(variable: LiveWatchesItem): String {
      return variable.changeCount.get().toString()
    }
  },
)

/**
 * A null column yields the no-data label instead of calling getText.
 */
fun renderText(columnInfo: LiveWatchesColumnInfo?, liveItem: LiveWatchesItem): String {
  return columnInfo?.getText(liveItem) ?: EmbeddedBundle.message("cell.no.data")
}
