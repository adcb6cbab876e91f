/*
 * Polling condition that flushes pending events through the helper. It returns true only when the
 * expansion handler's update alarm has no queued requests, and false otherwise.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.ui.AbstractExpandableItemsHandler
import com.intellij.ui.TableCell
import kotlinx.coroutines.CoroutineScope

internal class DataGridRenderingPerformanceTestHelperWaitForExpansionHintUpdateDoneClosure(
  private val expansionHandler: AbstractExpandableItemsHandler<TableCell, *>
) : suspend (CoroutineScope) -> Boolean {

  override suspend fun invoke(scope: CoroutineScope): Boolean {
    DataGridRenderingPerformanceTestHelper.dispatchEvents()
    return expansionHandler.updateAlarm.isEmpty
  }
}
