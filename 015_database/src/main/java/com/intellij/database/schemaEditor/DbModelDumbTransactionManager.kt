/*
 * Serializes database-model transactions behind one shared Mutex and lets callers wait for the
 * pending ones. inTransaction refuses nested calls, registers the transaction in a map keyed by
 * its key, and hands it to a locked runner that takes the mutex. waitAllFinished copies the
 * registered transactions under that same mutex, waits up to one second, then up to 100 ms more,
 * and cancels any that still have not been scheduled. Listeners added through whenFinished run
 * each time onFinished is called. Transactions compare equal by key, so two with the same key
 * share one map entry.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.schemaEditor.DbModelTransactionManager.DbModelTransaction
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.NlsContexts
import com.intellij.util.EventDispatcher
import java.util.EventListener
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DbModelDumbTransactionManager : DbModelTransactionManager {

  private val myDispatcher = EventDispatcher.create(R::class.java)
  internal val myMutex = Mutex()
  internal val myDeDuplicator = ConcurrentHashMap<MyTransaction<*>, MyTransaction<*>>()

  override fun whenFinished(r: Runnable, d: Disposable) {
    // The listener is tied to the Disposable d, so disposing d removes it.
    myDispatcher.addListener({ r.run() }, d)
  }

  override suspend fun <R> inTransaction(@NlsContexts.ProgressTitle title: String, key: Any, r: suspend (DbModelTransaction) -> R): R {
    val runningTran = currentCoroutineContext()[TransactionElement.Key]
    // A nested call would wait on the non-reentrant mutex that the outer call already holds, so it
    // fails at once.
    if (runningTran != null) throw AssertionError("Reentering transaction - deadlock prevented")
    return coroutineScope {
      // The block runs back on the caller's dispatcher once the transaction holds the lock.
      val callerDispatcher = coroutineContext[ContinuationInterceptor] as? CoroutineDispatcher ?: Dispatchers.Default
      val tran = MyTransaction(key, coroutineContext.job, r)
      // Registered while pending or running, so waitAllFinished can join it.
      myDeDuplicator.putIfAbsent(tran, tran)
      try {
        @Suppress("UNCHECKED_CAST")
        DbModelDumbTransactionManagerLockedTransactionRunner(tran, this@DbModelDumbTransactionManager, title, callerDispatcher, r).invoke(this) as R
      }
      finally {
        // The identity check means only the instance that was stored removes the entry. A same-key
        // duplicate that finishes first therefore cannot drop the entry of the one still
        // registered.
        if (myDeDuplicator[tran] === tran) myDeDuplicator.remove(tran)
      }
    }
  }

  override suspend fun waitAllFinished(): Boolean {
    return withContext(CoroutineName("join transactions")) {
      // Returns true only on this fast path, when nothing is registered and the lock is free;
      // every other path returns false.
      if (myDeDuplicator.isEmpty() && !myMutex.isLocked) return@withContext true
      // The copy is taken while holding the lock, so no transaction is running while it is read.
      val requestedTransactions = myMutex.withLock {
        val set = myDeDuplicator.values.toMutableSet()
        if (set.isEmpty()) return@withContext false
        set
      }
      joinScheduledTransactions(requestedTransactions)
      // The second phase runs only if the set is still non-empty after the first joiner has had
      // it.
      if (requestedTransactions.isNotEmpty()) {
        joinAndAbortNonScheduledTransactions(requestedTransactions)
      }
      false
    }
  }

  private suspend fun joinScheduledTransactions(requestedTransactions: MutableSet<MyTransaction<*>>) {
    try {
      // On timeout the exception is swallowed, so waiting moves on to the shorter second phase.
      withTimeout(1.seconds, DbModelDumbTransactionManagerScheduledTransactionsJoiner(requestedTransactions))
    }
    catch (e: TimeoutCancellationException) {
      //ignore
    }
  }

  private suspend fun joinAndAbortNonScheduledTransactions(requestedTransactions: Set<MyTransaction<*>>) {
    try {
      withTimeout(100.milliseconds, DbModelDumbTransactionManagerTransactionsJoiner(requestedTransactions))
    }
    catch (e: TimeoutCancellationException) {
      // abort the transactions that have not been scheduled yet
      requestedTransactions.forEach {
        // Only transactions whose runner has not yet started are cancelled; scheduled and running
        // ones are left alone.
        if (it.state == MyTransaction.State.NOT_SCHEDULED) {
          it.abort()
        }
      }
    }
  }

  internal fun onFinished(transaction: DbModelTransaction) {
    // The transaction argument is not used; every listener added by whenFinished runs.
    myDispatcher.multicaster.run()
  }

  /**
   * Ties a transaction's key to the Job of its inTransaction scope, so waiting and aborting act on
   * that scope.
   */
  internal class MyTransaction<R>(
    private val key: Any,
    private val job: Job,
    private val block: suspend (DbModelTransaction) -> R,
  ) : DbModelTransaction {
    @Volatile
    var state: State = State.NOT_SCHEDULED

    enum class State {
      NOT_SCHEDULED, SCHEDULED, RUNNING
    }

    /**
     * Equality and hash use only the key, so the map treats all transactions with the same key as
     * one.
     */
    override fun equals(other: Any?): Boolean {
      return other is MyTransaction<*> && other.key == key
    }

    override fun hashCode(): Int {
      return key.hashCode()
    }

    suspend fun perform() {
      block(this)
    }

    suspend fun join() {
      job.join()
    }

    fun abort() {
      // Cancels the whole inTransaction scope, including a runner that is waiting for the lock.
      job.cancel("Looks like being hung, aborted")
    }
  }

  private fun interface R : EventListener, Runnable
  internal class TransactionElement(val transaction: DbModelTransaction) : AbstractCoroutineContextElement(Key) {

    override fun toString(): String {
      return transaction.toString()
    }

    object Key : CoroutineContext.Key<TransactionElement>
  }

}
