/*
 * Suspending callback that empties the caching renderer's cache held in the shared rendering state
 * each time it is invoked.
 */
package com.intellij.database.view.integrationgTests

import kotlinx.coroutines.CoroutineScope

internal class DataGridRenderingPerformanceTestHelperRenderingCacheClearer(
  private val state: DataGridRenderingPerformanceTestHelper.RenderingState
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    state.cachingRenderer.clearCache()
  }
}
