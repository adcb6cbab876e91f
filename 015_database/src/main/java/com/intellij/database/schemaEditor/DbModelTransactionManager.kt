package com.intellij.database.schemaEditor

import com.intellij.openapi.Disposable

/** Runs changes of the models of an editor as transactions, one at a time a key. */
interface DbModelTransactionManager {
  /** One change of models. */
  interface DbModelTransaction

  fun whenFinished(r: Runnable, d: Disposable)

  suspend fun <R> inTransaction(title: String, key: Any, r: suspend (DbModelTransaction) -> R): R

  /** Waits for the running transactions; false when one had to be aborted. */
  suspend fun waitAllFinished(): Boolean
}

/**
 * Runs the block as a transaction, then waits until the transactions it set off (the editors' synchronizations) have
 * finished too, so the caller sees the settled models.
 */
suspend fun <R> DbModelTransactionManager.inTransactionAndSettleDown(title: String, key: Any,
                                                                    r: suspend (DbModelTransactionManager.DbModelTransaction) -> R): R {
  val res = inTransaction(title, key, r)
  waitAllFinished()
  return res
}
