/*
 * Suspend check run before the expansion hint path: `check` throws IllegalStateException if the
 * shared rendering state's expansion handler is disabled or its table is not showing.
 */
package com.intellij.database.view.integrationgTests

import kotlinx.coroutines.CoroutineScope

internal class DataGridRenderingPerformanceTestHelperExpansionHintPreconditionCheck(
  private val state: DataGridRenderingPerformanceTestHelper.RenderingState,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    check(state.expansionHandler.isEnabled) { "Expansion handler must be enabled" }
    check(state.table.isShowing) { "Table must be showing to execute expansion hint path" }
  }
}
