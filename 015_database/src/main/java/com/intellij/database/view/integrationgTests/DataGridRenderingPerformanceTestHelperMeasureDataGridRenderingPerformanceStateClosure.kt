/*
 * Builds the RenderingState used to measure one data grid cell. It requires a TableResultView and
 * applies the helper's table configuration and select-all before looking up the cell, so the cell
 * is found in the prepared table. The state bundles that cell, a label for the registry selection
 * mode, an offscreen RGB image of cell size, the cell's caching renderer and the table's expansion
 * handler.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.database.editor.DataGridContainer
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.openapi.util.registry.Registry
import kotlinx.coroutines.CoroutineScope
import java.awt.image.BufferedImage

internal class DataGridRenderingPerformanceTestHelperMeasureDataGridRenderingPerformanceStateClosure(
  private val editor: DataGridContainer
) : suspend (CoroutineScope) -> DataGridRenderingPerformanceTestHelper.RenderingState {

  override suspend fun invoke(scope: CoroutineScope): DataGridRenderingPerformanceTestHelper.RenderingState {
    // Any other view type stops the run with an AssertionError that names the actual view.
    val table = editor.dataGrid.resultView as? TableResultView
      ?: throw AssertionError("Expected TableResultView, got ${editor.dataGrid.resultView}")

    DataGridRenderingPerformanceTestHelper.configureTable(table)
    DataGridRenderingPerformanceTestHelper.selectAllRows(table)

    val measuredCell = DataGridRenderingPerformanceTestHelper.findRenderingCell(table)
    // The registry flag is read once here, so the label reflects its value at build time only.
    val oldSelectionModeEnabled = Registry.get("editor.old.full.horizontal.selection.enabled").asBoolean()
    val selectionMode = if (oldSelectionModeEnabled) "old.selection.on" else "old.selection.off"
    val cellWidth = 200
    // coerceAtLeast(1) keeps the image height positive, because BufferedImage rejects a height of
    // zero or less. A row height of 0 yields a 200 x 1 image.
    val cellHeight = table.rowHeight.coerceAtLeast(1)
    val graphics = BufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_RGB)
    val cachingRenderer = DataGridRenderingPerformanceTestHelper.getCachingRenderer(table, measuredCell)

    return DataGridRenderingPerformanceTestHelper.RenderingState(
      table,
      measuredCell,
      selectionMode,
      cellWidth,
      cellHeight,
      graphics,
      cachingRenderer,
      DataGridRenderingPerformanceTestHelper.getExpansionHandler(table)
    )
  }
}
