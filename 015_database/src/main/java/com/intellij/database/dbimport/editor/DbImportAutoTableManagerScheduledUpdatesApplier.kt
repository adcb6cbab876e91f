/*
 * Suspending function over a model transaction that reads the fetcher's scheduled identities and
 * passes them to the manager's updateScheduledObjects within that same transaction.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.DbModelTransactionManager
import com.intellij.database.schemaEditor.ElementIdentity

internal class DbImportAutoTableManagerScheduledUpdatesApplier(
  @JvmField
  val fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher,
  @JvmField
  val manager: DbImportAutoTableManager,
) : suspend (DbModelTransactionManager.DbModelTransaction) -> Unit {
  override suspend operator fun invoke(tran: DbModelTransactionManager.DbModelTransaction) {
    // distinct drops repeated identities and keeps first-seen order, so [a, b, a] becomes [a, b].
    fetcher.fetchDataFlat { data -> manager.updateScheduledObjects(data.distinct(), tran) }
  }
}
