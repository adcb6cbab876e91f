package com.intellij.database.schemaEditor

import kotlinx.coroutines.CoroutineScope

internal class DbModelDumbTransactionManagerScheduledTransactionsJoiner(val requestedTransactions: MutableSet<DbModelDumbTransactionManager.MyTransaction<*>>) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    // Joined transactions are dropped from the set, so the loop ends once every transaction has
    // been joined or the remaining ones are all NOT_SCHEDULED, and only those stay for the caller.
    while (requestedTransactions.isNotEmpty()) {
      // Transactions still NOT_SCHEDULED are left unjoined on each pass.
      val safeToJoin = requestedTransactions.filter { it.state != DbModelDumbTransactionManager.MyTransaction.State.NOT_SCHEDULED }
      if (safeToJoin.isEmpty()) return
      safeToJoin.forEach { it.join() }
      requestedTransactions.removeAll(safeToJoin)
    }
  }
}
