/*
 * Wraps a DbImportDdlPreviewManager as a suspending function value, so each call hands the given
 * fetcher straight to the manager's processScheduledUpdates.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity

internal class DbImportDdlPreviewManagerMyScheduledUpdatesProcessorClosure(
  private val receiver: DbImportDdlPreviewManager,
) : suspend (ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher) -> Unit {
  override suspend fun invoke(fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher) {
    receiver.processScheduledUpdates(fetcher)
  }
}
