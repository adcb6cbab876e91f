/*
 * Wraps a DbImportAutoTableManager held as Any into a suspending function over a throttle-set
 * fetcher. Each call casts the receiver and forwards the fetcher to processScheduledUpdates.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity

// Bound reference to DbImportAutoTableManager.processScheduledUpdates.
internal class DbImportAutoTableManagerMyScheduledUpdatesProcessorClosure(
  @JvmField
  val receiver: Any,
) : suspend (ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher) -> Unit {
  /**
   * The cast fails with ClassCastException if the receiver is not a DbImportAutoTableManager.
   */
  override suspend operator fun invoke(fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher) {
    (receiver as DbImportAutoTableManager).processScheduledUpdates(fetcher)
  }
}
