/*
 * Opens a project file as a data grid editor, waits for its data to load, and then times how fast
 * the grid renders a clipped cell. The two public entry points block the calling thread and run
 * the suspend implementations inside. Loading switches to the EDT to pick or open a table editor,
 * then polls that editor while a request listener records load errors. Measurement first captures,
 * on the EDT, a cell whose renderer wants more width than it gets, along with the table, the
 * caching renderer, a scratch image and the expansion handler, all in one RenderingState. It then
 * times two paths: repainting that column for every row, and the mouse move that makes the
 * expansion handler compute a hint.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.database.connection.throwable.info.ErrorInfo
import com.intellij.database.csv.CsvFormat
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUp
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.editor.CsvTableFileEditorProvider
import com.intellij.database.editor.DataGridContainer
import com.intellij.database.extensions.LoaderScripts
import com.intellij.database.remote.jdbc.impl.JdbcRemoteObject
import com.intellij.database.run.ui.grid.TableCellImageCache
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.grid.scripting.impl.DataLoaderManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.BaseProjectDirectories
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.AbstractExpandableItemsHandler
import com.intellij.ui.TableCell
import com.intellij.util.ui.UIUtil
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.util.concurrent.TimeUnit
import javax.swing.JTable
import kotlin.math.roundToInt
import kotlin.system.measureNanoTime
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.jetbrains.annotations.TestOnly

@TestOnly
object DataGridRenderingPerformanceTestHelper {
  private const val OLD_FULL_HORIZONTAL_SELECTION_KEY = "editor.old.full.horizontal.selection.enabled"
  /**
   * Used by configureTable: a fixed 1600x3000 table in which every column is 200 px wide.
   */
  private const val TABLE_WIDTH = 1600
  private const val TABLE_HEIGHT = 3000
  private const val COLUMN_WIDTH = 200
  /**
   * Each measure call runs its action 2 times untimed, then 10 times timed.
   */
  private const val BENCHMARK_WARMUP_ITERATIONS = 2
  private const val BENCHMARK_ATTEMPTS = 10
  /**
   * These hint-path rounds run before measure, which adds its own warm-up runs on top.
   */
  private const val EXPANSION_PATH_PREWARM_ITERATIONS = 2
  /**
   * Deadline for waitForExpansionHintUpdate; the timeout for the whole data load is separate.
   */
  private const val EXPANSION_HINT_TIMEOUT_MS = 1_000L
  private const val DATA_LOAD_TIMEOUT_MS = 30_000L

  /**
   * Blocks the caller until the data loads; the returned container is dropped.
   */
  fun openAndWaitDataLoaded(project: Project, path: String): Unit = runBlockingMaybeCancellable {
    openAndWaitDataLoadedImpl(project, path)
  }

  /**
   * Fails with AssertionError unless the selected editor is a data grid with a primary view;
   * returns strings of the form "name=value".
   */
  fun measureActiveDataGridRenderingPerformance(project: Project): List<String> = runBlockingMaybeCancellable {
    val editor = getSelectedDataGridContainer(project)
                 ?: throw AssertionError(
                   "Active DataGrid rendering benchmark view is not selected. " +
                   "Open the table suites before measuring rendering."
                 )
    measureDataGridRenderingPerformance(editor)
  }

  internal suspend fun openAndWaitDataLoadedImpl(project: Project, path: String): DataGridContainer {
    // Each base directory is tried in order, and the first one that contains the relative path
    // wins.
    val vFile = BaseProjectDirectories.getBaseDirectories(project)
      .firstNotNullOfOrNull { it.findFileByRelativePath(path) }
    ?: throw AssertionError("File $path not found")

    // Looking up and opening editors happens on the EDT.
    val editor = withContext(Dispatchers.EDT) {
      val manager = FileEditorManager.getInstance(project)
      selectTableEditor(project, manager, vFile)
    }
    ?: throw AssertionError(
      """
        Table editor for $path not found.
          loaders=${DataLoaderManager.getInstance().dataLoaders})
          scripts=${LoaderScripts.getScriptFiles()}
        )"""
    )

    // The timeout covers only the polling; any failure, including the timeout itself or a load
    // error thrown by the listener, is handed to JdbcExceptionProcessor.rethrowException.
    try {
      withTimeout(DATA_LOAD_TIMEOUT_MS.milliseconds) {
        catchErrorOrWaitDataLoaded(editor)
      }
    }
    catch (e: Throwable) {
      JdbcRemoteObject.JdbcExceptionProcessor().rethrowException(e)
    }
    return editor
  }

  /**
   * Tries three ways in turn: the file's selected editor, then the selected editor after opening
   * the file as CSV, then the first data grid among all of the file's editors; returns null if
   * none matches.
   */
  internal fun selectTableEditor(project: Project, manager: FileEditorManager, vFile: VirtualFile): DataGridContainer? {
    (manager.getSelectedEditor(vFile) as? DataGridContainer)?.let {
      return it
    }

    CsvTableFileEditorProvider.openEditor(project, vFile, CsvFormat.CSV)
    (manager.getSelectedEditor(vFile) as? DataGridContainer)?.let {
      return it
    }

    return manager.getEditors(vFile).firstNotNullOfOrNull { it as? DataGridContainer }
  }

  /**
   * Returns null unless the selected editor is a DataGridContainer whose primaryDataView is
   * already set.
   */
  internal suspend fun getSelectedDataGridContainer(project: Project): DataGridContainer? = withContext(Dispatchers.EDT) {
    val manager = FileEditorManager.getInstance(project)
    val selectedEditor = manager.selectedEditor
    (selectedEditor as? DataGridContainer)?.takeIf { it.primaryDataView != null }
  }

  /**
   * Polls awaitDataLoaded on the EDT every 10 ms. A load error is rethrown on each poll and once
   * more after loading finishes, so an error reported in the last round is not lost.
   */
  internal suspend fun catchErrorOrWaitDataLoaded(editor: DataGridContainer) {
    // Scopes the listener registration to this call; disposing it in finally ends the registration
    // even on error or timeout.
    val disposable = Disposer.newDisposable()

    try {
      val errorListener = DataLoadingErrorListener()
      editor.dataGrid.dataHookup.addRequestListener(errorListener, disposable)

      while (!withContext(Dispatchers.EDT) { editor.awaitDataLoaded() }) {
        errorListener.throwOriginalThrowableIfAny()
        delay(10.milliseconds)
      }
      errorListener.throwOriginalThrowableIfAny()
    }
    finally {
      Disposer.dispose(disposable)
    }
  }

  internal suspend fun measureDataGridRenderingPerformance(editor: DataGridContainer): List<String> {
    val state = withContext(Dispatchers.EDT) {
      val table = (editor.primaryDataView as? TableResultView)
        ?: throw AssertionError(
          "CSV data grid table view is not selected. primaryDataView=${editor.primaryDataView?.javaClass?.name}, " +
          "editorFile=${editor.resultViewFile}"
        )

      // This is the first clipped cell in row-major order, so both timed paths work on that cell.
      val renderingCell = findRenderingCell(table)
      val modeSuffix = "active"
      val cachingRenderer = getCachingRenderer(table, renderingCell)
      val rendererComponent = table.prepareRenderer(cachingRenderer, renderingCell.row, renderingCell.column)
      // The extra pixel makes the painted width exceed the preferred width; a renderer that wants
      // 350 px gets a 351-px image. The same image is reused for every row.
      val cellWidth = rendererComponent.preferredSize.width + 1
      val cellHeight = rendererComponent.preferredSize.height

      RenderingState(
        table = table,
        renderingCell = renderingCell,
        modeSuffix = modeSuffix,
        cellWidth = cellWidth,
        cellHeight = cellHeight,
        image = UIUtil.createImage(table, cellWidth, cellHeight, BufferedImage.TYPE_INT_ARGB),
        cachingRenderer = cachingRenderer,
        expansionHandler = getExpansionHandler(table)
      )
    }

    // Each timed run cancels pending caching-renderer updates, paints the chosen column for every
    // row into the shared image, then flushes queued EDT events.
    val basePathMetrics = measure("grid.rendering.base.path.${state.modeSuffix}") {
      withContext(Dispatchers.EDT) {
        state.cachingRenderer.cancelAllUpdates()
        paintAllRows(state.table, state.renderingCell.column, state.cellWidth, state.cellHeight, state.image)
        dispatchEvents()
      }
    }

    withContext(Dispatchers.EDT) {
      // Prepares the chosen cell once more and flushes events before the hint path is warmed up.
      state.table.prepareRenderer(state.cachingRenderer, state.renderingCell.row, state.renderingCell.column)
      dispatchEvents()
    }

    warmupExpansionHintPath(state)

    // The timed region covers the mouse move, the wait for the alarm and the alarm drain.
    val expansionHintPathMetrics = measure("grid.rendering.expansion.hint.path.${state.modeSuffix}") {
      triggerExpansionHint(state.table, state.renderingCell, state.expansionHandler)
    }

    return basePathMetrics + expansionHintPathMetrics
  }

  /**
   * Returns min, median, mean and range for the timed runs; the warm-up runs are not recorded.
   */
  private suspend fun measure(metricPrefix: String, action: suspend () -> Unit): List<String> {
    repeat(BENCHMARK_WARMUP_ITERATIONS) {
      action()
    }

    val attempts = List(BENCHMARK_ATTEMPTS) {
      val elapsedNanos = measureNanoTime { action() }
      // Milliseconds are truncated, so 1_999_999 ns counts as 1 ms; the cap keeps the toInt
      // conversion from wrapping.
      TimeUnit.NANOSECONDS.toMillis(elapsedNanos).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    // Example: nine attempts of 4 ms and one of 14 ms give min 4, median 4, mean 5 and range 10.
    return listOf(
      metric("$metricPrefix.attempt.min.ms", attempts.min()),
      metric("$metricPrefix.attempt.median.ms", median(attempts)),
      metric("$metricPrefix.attempt.mean.ms", attempts.average().roundToInt()),
      metric("$metricPrefix.attempt.range.ms", attempts.max() - attempts.min()),
    )
  }

  private fun metric(name: String, value: Int): String = "$name=$value"

  /**
   * For an even count the two middle values are averaged with integer division, so [1, 2, 3, 4]
   * gives (2 + 3) / 2 = 2; for [1, 5, 9] it gives 5.
   */
  private fun median(values: List<Int>): Int {
    val sorted = values.sorted()
    val middle = sorted.size / 2

    return if (sorted.size % 2 == 0) {
      (sorted[middle - 1] + sorted[middle]) / 2
    }
    else {
      sorted[middle]
    }
  }

  /**
   * Auto-resize is turned off so the fixed 200-px column widths survive doLayout.
   */
  internal fun configureTable(table: JTable) {
    table.setSize(TABLE_WIDTH, TABLE_HEIGHT)
    table.autoResizeMode = JTable.AUTO_RESIZE_OFF
    repeat(table.columnModel.columnCount) { column ->
      table.columnModel.getColumn(column).preferredWidth = COLUMN_WIDTH
      table.columnModel.getColumn(column).setWidth(COLUMN_WIDTH)
    }
    table.doLayout()
  }

  /**
   * Throws IllegalStateException on an empty table, then selects rows 0 through rowCount - 1 and
   * flushes events.
   */
  internal fun selectAllRows(table: JTable) {
    check(table.rowCount > 0) { "Expected non-empty table" }
    table.setRowSelectionInterval(0, table.rowCount - 1)
    dispatchEvents()
  }

  /**
   * Returns the first cell, row by row, whose renderer's preferred width exceeds its on-screen
   * cell width; a 350-px renderer in a 200-px column qualifies. The widest cell found is tracked
   * only for the failure message.
   */
  internal fun findRenderingCell(table: JTable): TableCell {
    var widestCell: TableCell? = null
    var widestPreferredWidth = 0
    var widestCellWidth = 0
    var widestValueLength = 0

    for (row in 0 until table.rowCount) {
      for (column in 0 until table.columnCount) {
        val cellRect = table.getCellRect(row, column, false)
        val rendererComponent = table.prepareRenderer(table.getCellRenderer(row, column), row, column)
        val preferredWidth = rendererComponent.preferredSize.width
        val valueLength = table.getValueAt(row, column)?.toString()?.length ?: 0
        // The comparison is strict, so on a tie the earlier cell stays the widest.
        if (preferredWidth > widestPreferredWidth) {
          widestCell = TableCell(row, column)
          widestPreferredWidth = preferredWidth
          widestCellWidth = cellRect.width
          widestValueLength = valueLength
        }

        if (preferredWidth > cellRect.width) {
          return TableCell(row, column)
        }
      }
    }

    throw AssertionError(
      "Expansion hint requires clipped renderer: rowCount=${table.rowCount}, columnCount=${table.columnCount}, " +
      "widestCell=${widestCell?.row}:${widestCell?.column}, preferredWidth=$widestPreferredWidth, " +
      "cellWidth=$widestCellWidth, valueLength=$widestValueLength"
    )
  }

  /**
   * Must be the caching wrapper, because the benchmark cancels its updates and invalidates its
   * entries.
   */
  internal fun getCachingRenderer(table: JTable, cell: TableCell): TableCellImageCache.CachingCellRendererWrapper {
    val baseRenderer = table.getCellRenderer(cell.row, cell.column)
    return baseRenderer as? TableCellImageCache.CachingCellRendererWrapper
           ?: throw AssertionError("Expected CachingCellRendererWrapper, got $baseRenderer")
  }

  /**
   * Paints only the given column; each Graphics is disposed in finally even if painting throws.
   */
  internal fun paintAllRows(table: JTable, column: Int, cellWidth: Int, cellHeight: Int, image: BufferedImage) {
    for (row in 0 until table.rowCount) {
      val rendererComponent = table.prepareRenderer(table.getCellRenderer(row, column), row, column)
      // The component from prepareRenderer is not laid out by a table here, so it gets an explicit
      // size and a validate.
      rendererComponent.setSize(cellWidth, cellHeight)
      rendererComponent.validate()

      val graphics = image.createGraphics()
      try {
        rendererComponent.paint(graphics)
      }
      finally {
        graphics.dispose()
      }
    }
  }

  internal fun getExpansionHandler(table: TableResultView): AbstractExpandableItemsHandler<TableCell, *> {
    val handler = table.expandableItemsHandler
    // Only the handler's class is checked at runtime; the TableCell type argument is assumed.
    @Suppress("UNCHECKED_CAST")
    return handler as? AbstractExpandableItemsHandler<TableCell, *>
           ?: throw AssertionError("Expected AbstractExpandableItemsHandler, got $handler")
  }

  /**
   * Each round drops the cached image for the cell and cancels pending updates, so the following
   * hint trigger goes through the renderer again.
   */
  private suspend fun warmupExpansionHintPath(state: RenderingState) {
    repeat(EXPANSION_PATH_PREWARM_ITERATIONS) {
      withContext(Dispatchers.EDT) {
        state.cachingRenderer.cancelAllUpdates()
        state.cachingRenderer.invalidate(state.renderingCell.row, state.renderingCell.column)
        state.cachingRenderer.rendererComponentIfCached(state.renderingCell.row, state.renderingCell.column)
        dispatchEvents()
      }
      triggerExpansionHint(state.table, state.renderingCell, state.expansionHandler)
    }
  }

  internal suspend fun triggerExpansionHint(table: TableResultView, cell: TableCell, expansionHandler: AbstractExpandableItemsHandler<TableCell, *>) {
    withContext(Dispatchers.EDT) {
      // The mouse lands in the middle of the clipped cell (view coordinates), so the handler finds
      // that cell cut off and computes its hint.
      val rect = table.getCellRect(cell.row, cell.column, false)
      dispatchMouseMove(table, rect.x + rect.width / 2, rect.y + rect.height / 2)
    }
    // The hint is computed asynchronously through the handler's update alarm, so the drain waits
    // for the alarm's request to clear first.
    waitForExpansionHintUpdate(expansionHandler)

    withContext(Dispatchers.EDT) {
      expansionHandler.updateAlarm.drainRequestsInTest()
    }
  }

  private suspend fun waitForExpansionHintUpdate(expansionHandler: AbstractExpandableItemsHandler<TableCell, *>) {
    // Uses nanoTime, so changes to the wall clock do not shift the deadline.
    val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(EXPANSION_HINT_TIMEOUT_MS)

    while (true) {
      val done = withContext(Dispatchers.EDT) {
        UIUtil.dispatchAllInvocationEvents()
        // A null request means the alarm has nothing pending.
        expansionHandler.updateAlarm.request == null
      }
      if (done) {
        return
      }
      if (System.nanoTime() > deadline) {
        // Throws IllegalStateException once more than 1000 ms have passed.
        error("Timed out waiting for expansion hint alarm")
      }
      delay(1.milliseconds)
    }
  }

  /**
   * Sends a plain MOUSE_MOVED event with no modifiers, no clicks and no popup trigger straight to
   * the table.
   */
  internal fun dispatchMouseMove(table: JTable, x: Int, y: Int) {
    table.dispatchEvent(MouseEvent(
      table,
      MouseEvent.MOUSE_MOVED,
      System.currentTimeMillis(),
      0,
      x,
      y,
      0,
      false
    ))
  }

  internal fun dispatchEvents() {
    UIUtil.dispatchAllInvocationEvents()
  }

  /**
   * Captured once on the EDT and shared by every warm-up and timed run, so each run renders the
   * same cell into the same image.
   */
  internal data class RenderingState(
    val table: TableResultView,
    val renderingCell: TableCell,
    val modeSuffix: String,
    val cellWidth: Int,
    val cellHeight: Int,
    val image: BufferedImage,
    val cachingRenderer: TableCellImageCache.CachingCellRendererWrapper,
    val expansionHandler: AbstractExpandableItemsHandler<TableCell, *>,
  )

  /**
   * Only the last reported error is kept; update counts and request completion are ignored.
   */
  private class DataLoadingErrorListener(): GridDataHookUp.RequestListener<GridRow, GridColumn> {
    private var error: ErrorInfo? = null
    override fun updateCountReceived(source: GridRequestSource, updateCount: Int) = Unit
    override fun requestFinished(source: GridRequestSource, success: Boolean) = Unit
    override fun error(source: GridRequestSource, errorInfo: ErrorInfo) {
      error = errorInfo
    }

    /**
     * An error without an original throwable is never thrown.
     */
    fun throwOriginalThrowableIfAny() {
      error?.originalThrowable?.let { throw it }
    }
  }
}
