/*
 * Runs one detection pass as a coroutine body, pulling throttled data from the fetcher and sending
 * each element to the manager.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity
import kotlinx.coroutines.CoroutineScope

internal class DbImportDataPreviewManagerScheduledDetectionsRunner(
  private val fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher,
  private val manager: DbImportDataPreviewManager,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Each delivered batch is flattened so that performDetection gets elements one at a time, in
    // order.
    fetcher.fetchData { data ->
      data.flatten().forEach { element -> manager.performDetection(element) }
    }
  }
}
