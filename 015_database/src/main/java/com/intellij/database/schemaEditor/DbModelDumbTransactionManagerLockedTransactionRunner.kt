/*
 * Moves a transaction from SCHEDULED to RUNNING around taking the manager's mutex, then runs its
 * block through a separate block runner. The volatile state lets waitAllFinished tell unstarted
 * transactions from waiting or running ones.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.schemaEditor.DbModelDumbTransactionManager.MyTransaction
import com.intellij.database.schemaEditor.DbModelTransactionManager.DbModelTransaction
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.TaskCancellation
import com.intellij.platform.ide.progress.withModalProgress
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

// runs the transaction under the manager lock inside a non-cancellable modal progress
internal class DbModelDumbTransactionManagerLockedTransactionRunner(
  private val tran: MyTransaction<*>,
  private val manager: DbModelDumbTransactionManager,
  private val title: @NlsContexts.ProgressTitle String,
  private val callerDispatcher: CoroutineDispatcher,
  private val r: suspend (DbModelTransaction) -> Any?,
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? {
    // SCHEDULED is set before waiting for the lock, so a transaction that is only queued on the
    // mutex is not aborted.
    tran.state = MyTransaction.State.SCHEDULED
    // The transaction itself is the lock owner. Locking again with the same owner while it is held
    // throws instead of suspending.
    return manager.myMutex.withLock(tran) {
      tran.state = MyTransaction.State.RUNNING
      withModalProgress(ModalTaskOwner.guess(), title, TaskCancellation.nonCancellable(),
                        DbModelDumbTransactionManagerTransactionBlockRunner(callerDispatcher, manager, tran, r))
    }
  }
}
