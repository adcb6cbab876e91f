/*
 * Saves the live watches table's column order and widths into the project's LiveWatchesService on
 * every column add, remove, move or resize, and rebuilds the column model from that saved list
 * when loadColumnInfo is called.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.openapi.components.service

import javax.swing.event.ChangeEvent
import javax.swing.event.ListSelectionEvent
import javax.swing.event.TableColumnModelEvent
import javax.swing.event.TableColumnModelListener

/*
Remembers columns width and identifiers and reapplies it on reload
 */
internal class LiveWatchesColumnModelListener(private val treeTable: LiveWatchesTreeTable) : TableColumnModelListener {
  fun loadColumnInfo() {
    val columnFormat = treeTable.project.service<LiveWatchesService>().columnFormats
    if (columnFormat.isEmpty()) return

    val columnModel = treeTable.columnModel
    // Columns are keyed by identifier, which must be a String; if two columns share an identifier,
    // only the last one is kept.
    val columnMap = columnModel.columns.asSequence().associateBy { it.identifier as String }

    columnMap.values.forEach { columnModel.removeColumn(it) }

    // Saved entries with no matching column are skipped, and columns missing from the saved list
    // stay removed.
    columnFormat.forEach { columnInfo ->
      columnMap[columnInfo.name]?.run {
        preferredWidth = columnInfo.width
        columnModel.addColumn(this)
      }
    }

    if (columnModel.columnCount == 0) {
      // if something got wrong, don't leave live watches empty
      columnMap.values.forEach { columnModel.addColumn(it) }
    }
  }

  private fun saveColumnInfo() {
    // The saved order matches the current view order, so loadColumnInfo restores the order as well
    // as the widths.
    treeTable.columnModel.columns.asSequence().map {
      LiveWatchColumnFormat(it.identifier as String, it.width)
    }.toList().let { columnInfo ->
      treeTable.project.service<LiveWatchesService>().columnFormats = columnInfo
    }
  }

  override fun columnAdded(e: TableColumnModelEvent) = saveColumnInfo()
  override fun columnRemoved(e: TableColumnModelEvent) = saveColumnInfo()
  override fun columnMoved(e: TableColumnModelEvent) = saveColumnInfo()
  override fun columnMarginChanged(e: ChangeEvent) = saveColumnInfo()
  override fun columnSelectionChanged(e: ListSelectionEvent?) {}
}
