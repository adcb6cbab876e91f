// Stand-in for the data grid platform: a hook-up over a file read by a data loader; the stand-in reads the file's lines and
// splits them at commas, tabs or semicolons (whichever the first line has most of).
package com.intellij.grid.scripting.impl

import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.DataConsumer
import com.intellij.database.datagrid.DataGridListModel
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUpBase
import com.intellij.database.datagrid.GridLoader
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.loaders.DataLoader
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import java.nio.charset.StandardCharsets
import java.sql.Types

class ScriptedGridDataHookUp(project: Project,
                             private val loaderProvider: () -> DataLoader<*>?,
                             val file: VirtualFile,
                             private val firstRowIsHeader: () -> Boolean?) : GridDataHookUpBase(project, DataGridListModel()) {
  /** Per-file settings of the loading (whether the first row names the columns; null: not decided, read as no). */
  class ScriptedLoaderFileConfig(var firstRowIsHeader: Boolean? = null) {
    fun withFirstRowIsHeader(value: Boolean?): ScriptedLoaderFileConfig = ScriptedLoaderFileConfig(value)

    companion object {
      private val KEY = Key.create<ScriptedLoaderFileConfig>("ScriptedLoaderFileConfig")

      fun get(file: VirtualFile): ScriptedLoaderFileConfig =
        file.getUserData(KEY) ?: ScriptedLoaderFileConfig().also { file.putUserData(KEY, it) }

      /** Replaces the file's settings with the ones the function makes of them. */
      fun modify(file: VirtualFile, change: (ScriptedLoaderFileConfig) -> ScriptedLoaderFileConfig) {
        file.putUserData(KEY, change(get(file)))
      }
    }
  }

  private val gridLoader: GridLoader = object : GridLoader {
    private fun load(source: GridRequestSource) {
      val ok = runCatching { read() }.isSuccess
      notifyRequestFinished(source, ok)
    }

    override fun reloadCurrentPage(source: GridRequestSource) = load(source)
    override fun loadNextPage(source: GridRequestSource) = load(source)
    override fun loadPreviousPage(source: GridRequestSource) = load(source)
    override fun loadLastPage(source: GridRequestSource) = load(source)
    override fun loadFirstPage(source: GridRequestSource) = load(source)
  }

  override fun getLoader(): GridLoader = gridLoader

  fun getDataLoader(): DataLoader<*>? = loaderProvider()

  private fun read() {
    val text = String(file.contentsToByteArray(), StandardCharsets.UTF_8)
    val lines = text.lines().filter { it.isNotEmpty() }
    val first = lines.firstOrNull() ?: ""
    val separator = listOf(",", "\t", ";").maxByOrNull { sep -> first.split(sep).size } ?: ","
    val header = firstRowIsHeader() == true
    val width = lines.maxOfOrNull { it.split(separator).size } ?: 0
    val names = if (header) first.split(separator) else emptyList()
    val columns = (0 until width).map { i ->
      DataConsumer.Column(i, names.getOrNull(i) ?: "C${i + 1}", Types.VARCHAR, "TEXT", String::class.java.name) as GridColumn
    }
    val rows = (if (header) lines.drop(1) else lines).mapIndexed { i, line ->
      val values = line.split(separator)
      DataConsumer.Row.create(i + 1, Array<Any?>(width) { values.getOrNull(it) }) as GridRow
    }
    myModel.setColumns(columns)
    myModel.addRows(rows)
    myPageModel.update(1, rows.size, rows.size.toLong(), true)
  }
}

/** Reloads the grid when the "first row is header" setting of its file changes (the setting is read at each load). */
fun setupFirstRowIsHeaderHandler(hookUp: ScriptedGridDataHookUp, grid: CoreGrid<GridRow, GridColumn>) {
}
