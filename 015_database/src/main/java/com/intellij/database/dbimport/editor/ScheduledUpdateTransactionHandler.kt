/*
 * Suspend transaction handler. It drains the identities collected by the throttled fetcher and
 * passes them, flattened, together with the current transaction to the manager's scheduled-object
 * update.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.DbModelTransactionManager
import com.intellij.database.schemaEditor.ElementIdentity

private class ScheduledUpdateTransactionHandler(
  private val fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher,
  private val manager: DbImportAutoTableManager
) : suspend (DbModelTransactionManager.DbModelTransaction) -> Unit {
  override suspend fun invoke(tran: DbModelTransactionManager.DbModelTransaction): Unit =
    fetcher.fetchDataFlat { data -> manager.updateScheduledObjects(data, tran) }
}
