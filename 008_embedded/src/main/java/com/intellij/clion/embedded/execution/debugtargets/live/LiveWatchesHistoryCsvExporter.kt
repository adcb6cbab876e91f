/*
 * Exports the table's recorded history to an in-memory CSV file and opens it in the editor. The
 * suspend function walks the watch tree for its columns, writes one header row and one line per
 * non-empty history row, stores the text inside a background write action, then switches to the
 * EDT to open the file.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.backgroundWriteAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.vfs.writeText
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.PathUtil
import com.intellij.util.text.DateFormatUtil
import com.intellij.util.ui.tree.TreeUtil
import com.opencsv.CSVWriter
import java.io.StringWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LiveWatchesHistoryCsvExporter(
  private val table: LiveWatchesTreeTable,
  private val fileEditorManager: FileEditorManager,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val name = PathUtil.suggestFileName("liveWatchesHistory_${DateFormatUtil.formatTimeWithSeconds(System.currentTimeMillis())}") + ".csv"

    val exportFile = LightVirtualFile(name)
    val traverser = TreeUtil.treeNodeTraverser(table.root)
    // Traversal order fixes column order for both the header and every line; the root itself is
    // skipped.
    val variables = traverser.mapNotNull { if (it == table.root) null else it as? LiveWatchesItem }.toList()

    val writer = StringWriter()
    CSVWriter(writer).use { csv ->
      val title = listOf(EmbeddedBundle.message("export.livewatches.time.label")) + variables.map { it.expression }
      csv.writeNext(title.toTypedArray(), false)

      table.history.forEach { row ->
        if (row.isEmpty()) return@forEach
        checkCanceled()
        // Milliseconds become seconds with three decimals, e.g. 12045 gives "12.045".
        val timestamp = String.format(null, "%d.%03d", row.timestamp / 1000, row.timestamp % 1000)
        // A watch with no value in this row is written as "-".
        val line = listOf(timestamp) + variables.map { row[it.exprId] ?: "-" }
        csv.writeNext(line.toTypedArray(), false)
      }
    }

    backgroundWriteAction {
      exportFile.writeText(writer.toString())
    }

    withContext(Dispatchers.EDT, LiveWatchesHistoryCsvOpener(fileEditorManager, exportFile))
  }
}
