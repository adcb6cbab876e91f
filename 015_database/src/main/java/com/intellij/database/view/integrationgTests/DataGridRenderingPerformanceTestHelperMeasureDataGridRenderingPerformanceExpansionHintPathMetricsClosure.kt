/*
 * Suspend closure for the expansion hint path: it clears the caching renderer on the EDT, then
 * triggers the expansion hint using the shared state's table, cell and handler.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.openapi.application.EDT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DataGridRenderingPerformanceTestHelperMeasureDataGridRenderingPerformanceExpansionHintPathMetricsClosure(
  private val state: DataGridRenderingPerformanceTestHelper.RenderingState,
) : suspend () -> Unit {
  override suspend fun invoke() {
    // Clear the cache so the expansion hint is painted without previously cached images.
    withContext(Dispatchers.EDT) {
      state.cachingRenderer.clearCache()
    }
    // This call starts only after the `withContext` block returns, so the cache is already
    // cleared, and it runs on the caller's dispatcher.
    DataGridRenderingPerformanceTestHelper.triggerExpansionHint(state.table, state.renderingCell, state.expansionHandler)
  }
}
