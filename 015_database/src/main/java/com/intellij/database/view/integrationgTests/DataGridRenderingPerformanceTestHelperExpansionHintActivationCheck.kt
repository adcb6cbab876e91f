/*
 * Suspendable check that flushes pending events through the helper, then throws
 * IllegalStateException unless the expansion handler reports at least one expanded item.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.ui.AbstractExpandableItemsHandler
import com.intellij.ui.TableCell
import kotlinx.coroutines.CoroutineScope

internal class DataGridRenderingPerformanceTestHelperExpansionHintActivationCheck(
  private val expansionHandler: AbstractExpandableItemsHandler<TableCell, *>
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    DataGridRenderingPerformanceTestHelper.dispatchEvents()
    check(expansionHandler.expandedItems.isNotEmpty()) {
      "Expansion hint path did not activate"
    }
  }
}
