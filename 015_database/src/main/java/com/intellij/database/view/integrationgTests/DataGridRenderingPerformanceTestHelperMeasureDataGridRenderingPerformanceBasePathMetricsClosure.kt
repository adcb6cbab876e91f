package com.intellij.database.view.integrationgTests

import com.intellij.openapi.application.EDT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DataGridRenderingPerformanceTestHelperMeasureDataGridRenderingPerformanceBasePathMetricsClosure(
  private val state: DataGridRenderingPerformanceTestHelper.RenderingState,
) : suspend () -> Unit {
  override suspend fun invoke() {
    // Cache clearing and painting stay on the EDT together because both touch Swing renderer and
    // table state.
    withContext(Dispatchers.EDT) {
      // Clear the cache so the rows are painted by the renderer itself, not from previously cached images.
      state.cachingRenderer.clearCache()
      // Every row is painted into the shared image at the rendering cell's column and size.
      DataGridRenderingPerformanceTestHelper.paintAllRows(state.table, state.renderingCell.column, state.cellWidth, state.cellHeight, state.image)
    }
  }
}
