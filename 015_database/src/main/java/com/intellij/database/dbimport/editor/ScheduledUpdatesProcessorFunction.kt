/*
 * Suspend function object that hands a throttle-set fetcher to the manager's
 * processScheduledUpdates, so the manager can be used where a suspend lambda is expected.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity

private class ScheduledUpdatesProcessorFunction(private val receiver: DbImportAutoTableManager) : suspend (ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher) -> Unit {
  override suspend fun invoke(p1: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher): Unit = receiver.processScheduledUpdates(p1)
}
