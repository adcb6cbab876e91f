package com.intellij.database.schemaEditor

import com.intellij.database.schemaEditor.DbModelDumbTransactionManager.MyTransaction
import com.intellij.database.schemaEditor.DbModelTransactionManager.DbModelTransaction
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

// runs the transaction's block back on the caller's dispatcher, marked as the running transaction, then tells the
// manager's listeners it finished
internal class DbModelDumbTransactionManagerTransactionBlockRunner(
  private val callerDispatcher: CoroutineDispatcher,
  private val manager: DbModelDumbTransactionManager,
  private val tran: MyTransaction<*>,
  private val r: suspend (DbModelTransaction) -> Any?,
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? {
    return withContext(callerDispatcher + DbModelDumbTransactionManager.TransactionElement(tran)) {
      try {
        r(tran)
      }
      finally {
        manager.onFinished(tran)
      }
    }
  }
}
