package com.intellij.database.schemaEditor

import kotlinx.coroutines.CoroutineScope

internal class DbModelDumbTransactionManagerJoinScheduledTransactionsClosure2(val requestedTransactions: Set<DbModelDumbTransactionManager.MyTransaction<*>>) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    // The set is never changed here, so the loop ends only through the return, once every
    // transaction is NOT_SCHEDULED.
    while (requestedTransactions.isNotEmpty()) {
      // Transactions still NOT_SCHEDULED are left unjoined on each pass.
      val safeToJoin = requestedTransactions.filter { it.state != DbModelDumbTransactionManager.MyTransaction.State.NOT_SCHEDULED }
      if (safeToJoin.isEmpty()) return
      safeToJoin.forEach { it.join() }
    }
  }
}
