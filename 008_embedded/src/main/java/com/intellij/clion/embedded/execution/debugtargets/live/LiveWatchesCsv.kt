package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.vfs.VirtualFile
import com.opencsv.CSVWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.awt.datatransfer.StringSelection
import java.io.StringWriter

/** Copies the table's rows (the selected ones, or all) as CSV: a header of the shown columns, then a line a row. */
internal fun copyDataCsvToClipboard(table: LiveWatchesTreeTable, selectedOnly: Boolean, separator: Char = CSVWriter.DEFAULT_SEPARATOR) {
  val rows = if (selectedOnly) table.selectedRows.toList() else (0 until table.rowCount).toList()
  val writer = StringWriter()
  CSVWriter(writer, separator, CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, CSVWriter.DEFAULT_LINE_END).use { csv ->
    val columns = (0 until table.columnCount).map { table.convertColumnIndexToModel(it) }
    csv.writeNext((0 until table.columnCount).map { table.columnModel.getColumn(it).headerValue.toString() }.toTypedArray(), false)
    for (row in rows) {
      val item = table.getValueAt(row) as? LiveWatchesItem ?: continue
      csv.writeNext(columns.map { renderText(LIVE_WATCHES_COLUMNS.getOrNull(it), item) }.toTypedArray(), false)
    }
  }
  CopyPasteManager.getInstance().setContents(StringSelection(writer.toString()))
}

internal fun LiveWatchesTreeTable.copyDataCsvToClipboard(selectedOnly: Boolean) = copyDataCsvToClipboard(this, selectedOnly)

/** Writes the sampled history as CSV (a line a sample, a column a watch) into a new editor. */
internal fun exportHistoryCsv(table: LiveWatchesTreeTable, coroutineScope: CoroutineScope) {
  coroutineScope.launch {
    LiveWatchesHistoryCsvExporter(table, FileEditorManager.getInstance(table.project)).invoke(this)
  }
}

/** Opens the exported file in an editor. */
internal class LiveWatchesHistoryCsvOpener(
  private val fileEditorManager: FileEditorManager,
  private val file: VirtualFile,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    fileEditorManager.openFile(file, true)
  }
}
