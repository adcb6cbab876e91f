/*
 * Suspending callable that joins every requested transaction one after another, in set iteration
 * order, whatever their state.
 */
package com.intellij.database.schemaEditor

import kotlinx.coroutines.CoroutineScope

internal class DbModelDumbTransactionManagerTransactionsJoiner(val requestedTransactions: Set<DbModelDumbTransactionManager.MyTransaction<*>>) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    requestedTransactions.forEach { it.join() }
  }
}
