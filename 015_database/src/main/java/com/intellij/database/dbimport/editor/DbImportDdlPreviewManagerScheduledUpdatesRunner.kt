/*
 * Suspending function value that takes the scheduled element identities from the fetcher and asks
 * the manager to update the preview for each one in turn.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.yield

internal class DbImportDdlPreviewManagerScheduledUpdatesRunner(
  private val fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher,
  private val manager: DbImportDdlPreviewManager,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    fetcher.fetchDataFlat { data -> data.forEach { element ->
      manager.updatePreview(element)
      // Suspends between elements so other coroutines can run and cancellation is noticed even
      // during a long batch.
      yield()
    } }
  }
}
