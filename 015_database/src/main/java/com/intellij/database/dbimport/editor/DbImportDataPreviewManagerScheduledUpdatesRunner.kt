/*
 * Runs one preview-update pass as a coroutine body, sending each element that the fetcher delivers
 * to the manager's updatePreview.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.yield

internal class DbImportDataPreviewManagerScheduledUpdatesRunner(
  private val fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher,
  private val manager: DbImportDataPreviewManager,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    fetcher.fetchData { data ->
      data.flatten().forEach { element ->
        manager.updatePreview(element)
        // Suspends after every element, so other coroutines can run between updates and a
        // cancelled scope stops the pass before the next element.
        yield()
      }
    }
  }
}
