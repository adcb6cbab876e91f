/*
 * Runs graph work on one per-project graph thread and guards graph state with a reentrant
 * read-write lock. The public read, write and compute actions all go through runUnderReadLock,
 * tryRunUnderReadLock or runUnderWriteLock. These helpers also keep per-thread counters that the
 * assertion methods check. The asynchronous entry points move work to the graph thread through
 * graphExecutor. Write actions must run on that thread, and violations are reported through
 * LOG.error.
 */
package com.intellij.openapi.graph.impl.threading

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.graph.threading.GraphActionExecutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.util.ThrowableRunnable
import com.intellij.util.concurrency.ThreadingAssertions
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

@ApiStatus.Experimental
internal class GraphThreadActionExecutor(private val project: Project) : GraphActionExecutor {
  /**
   * One lock is shared by every thread that uses this executor. It is reentrant, so a thread can
   * nest read actions or write actions without blocking itself.
   */
  private val myGraphLock = ReentrantReadWriteLock()

  /**
   * Per-thread depth of read sections entered through this class, and any nonzero value counts as
   * read access. It is raised only after the lock is acquired and lowered in finally, so an
   * exception cannot leave it skewed.
   */
  private val myReadLockCount = ThreadLocal.withInitial { 0 }
  /**
   * Per-thread nesting depth of runWithoutReadLockAssertion. Each call adds exactly one and later
   * removes exactly one.
   */
  private val mySuppressReadLockAssertionCount = ThreadLocal.withInitial { 0 }

  override val graphDispatcher: CoroutineDispatcher
    get() = GraphThreadingService.getGraphDispatcher(project)

  /**
   * When the caller is already on the graph thread, the task runs inline and finishes before
   * execute returns. Otherwise it is queued as a coroutine.
   */
  override val graphExecutor: Executor
    get() = Executor { runnable -> runInGraphThread(runnable::run) }

  val writeExecutor: Executor
    get() = Executor { runnable -> runWriteActionAsync(runnable) }

  override fun assertGraphThread() {
    if (!isOnGraphThread()) {
      LOG.error("Method should be accessed only from Graph thread.")
    }
  }

  override fun assertReadAccess() {
    if (!hasReadAccess()) {
      LOG.error("Method should be accessed only under Graph read lock.")
    }
  }

  /**
   * The thread check runs first, so a call from another thread that also lacks the write lock logs
   * two errors.
   */
  override fun assertWriteAccess() {
    assertGraphThread()
    if (!myGraphLock.isWriteLockedByCurrentThread()) {
      LOG.error("Method should be accessed only under Graph write lock.")
    }
  }

  override fun suppressRunnableReadLockAssertion(runnable: ThrowableRunnable<Throwable>) {
    runWithoutReadLockAssertion { runnable.run() }
  }

  override fun <T> suppressComputableReadLockAssertion(computable: ThrowableComputable<T, Throwable>): T {
    return runWithoutReadLockAssertion { computable.compute() }
  }

  override fun runReadAction(runnable: ThrowableRunnable<Throwable>) {
    runUnderReadLock { runnable.run() }
  }

  override fun tryRunReadAction(runnable: ThrowableRunnable<Throwable>) {
    tryRunUnderReadLock { runnable.run() }
  }

  override fun runWriteAction(runnable: ThrowableRunnable<Throwable>) {
    runUnderWriteLock { runnable.run() }
  }

  override fun <T> computeReadAction(computable: ThrowableComputable<T, Throwable>): T {
    return runUnderReadLock { computable.compute() }
  }

  override fun <T> tryComputeReadAction(defaultResult: T?, computable: ThrowableComputable<T, Throwable>): T? {
    return tryRunUnderReadLock(defaultResult) { computable.compute() }
  }

  override fun <T> computeWriteAction(computable: ThrowableComputable<T, Throwable>): T {
    return runUnderWriteLock { computable.compute() }
  }

  /**
   * On the graph thread, graphExecutor runs the action inline, so the returned future is already
   * complete.
   */
  override fun runGraphActionAsync(runnable: Runnable): CompletableFuture<Void> {
    return CompletableFuture.runAsync({ runnable.run() }, graphExecutor)
  }

  /**
   * The write lock is taken only after the task reaches the graph thread, which runUnderWriteLock
   * requires.
   */
  fun runWriteActionAsync(runnable: Runnable): CompletableFuture<Void> {
    return runGraphActionAsync { runUnderWriteLock { runnable.run() } }
  }

  /**
   * Any result of func is discarded, and only its side effects matter.
   */
  private fun <T> runInGraphThread(func: () -> T?) {
    if (isOnGraphThread()) {
      func()
    } else {
      GraphThreadingService.getGraphScope(project).launch(graphDispatcher) {
        func()
      }
    }
  }

  /**
   * Blocks while another thread holds the write lock. Nested calls on one thread raise the
   * counter, for example to 2, then lower it back to 1 and 0.
   */
  private fun <T> runUnderReadLock(func: () -> T): T {
    if (!isReadLockAssertionEnabled()) {
      ThreadingAssertions.assertNoReadAccess()
    }

    myGraphLock.readLock().withLock {
      myReadLockCount.set(myReadLockCount.get() + 1)
      try {
        return func()
      } finally {
        myReadLockCount.set(myReadLockCount.get() - 1)
      }
    }
  }

  /**
   * Never waits. If the read lock is not immediately free, for example during a write action, func
   * is skipped and defaultResult is returned, which is null for the runnable variant.
   */
  private fun <T> tryRunUnderReadLock(defaultResult: T? = null, func: () -> T?): T? {
    if (!myGraphLock.readLock().tryLock()) return defaultResult

    myReadLockCount.set(myReadLockCount.get() + 1)
    return try {
      func()
    } finally {
      myReadLockCount.set(myReadLockCount.get() - 1)
      // Unlocking happens last, after the counter is restored, and only on the path where tryLock
      // succeeded.
      myGraphLock.readLock().unlock()
    }
  }

  /**
   * A ReentrantReadWriteLock cannot upgrade a held read lock to a write lock, and trying would
   * block forever. So this thread's read holds are released first. Example: a thread holding read
   * twice unlocks twice, takes the write lock, then re-locks read twice in finally while still
   * holding write, which the lock allows as a downgrade. myReadLockCount is left unchanged
   * throughout.
   */
  private fun <T> runUnderWriteLock(func: () -> T): T {
    if (!isReadLockAssertionEnabled()) {
      ThreadingAssertions.assertNoReadAccess()
    }

    assertGraphThread()

    val readLock = myGraphLock.readLock()
    // If the thread already holds the write lock, this call is plain reentry, so the count is
    // forced to 0 and nothing is released.
    val readHoldCount = if (myGraphLock.writeHoldCount == 0) myGraphLock.readHoldCount else 0

    // switch from read lock to write lock
    repeat(readHoldCount) { readLock.unlock() }

    val writeLock = myGraphLock.writeLock()
    writeLock.withLock {
      try {
        return func()
      } finally {
        // switch back to read lock
        repeat(readHoldCount) { readLock.lock() }
      }
    }
  }

  /**
   * The counter is restored in finally, so nesting and exceptions leave it balanced.
   */
  private fun <T> runWithoutReadLockAssertion(func: () -> T): T {
    mySuppressReadLockAssertionCount.set(mySuppressReadLockAssertionCount.get() + 1)
    try {
      return func()
    } finally {
      mySuppressReadLockAssertionCount.set(mySuppressReadLockAssertionCount.get() - 1)
    }
  }

  private fun isOnGraphThread(): Boolean {
    return Thread.currentThread() == GraphThreadingService.getGraphThread(project)
  }

  // the graph thread itself always counts as having read access
  private fun hasReadAccess(): Boolean {
    val readLockCount = myReadLockCount.get()
    return readLockCount == null || readLockCount != 0 || isOnGraphThread()
  }

  private fun isReadLockAssertionEnabled(): Boolean {
    val suppressReadLockAssertionCount = mySuppressReadLockAssertionCount.get()
    return suppressReadLockAssertionCount == null || suppressReadLockAssertionCount != 0
  }

  companion object {
    /**
     * Name of the single thread behind the graph dispatcher that GraphThreadingService creates.
     */
    const val GRAPH_THREAD_NAME: String = "DiagramScheduler"

    private val LOG = logger<GraphThreadActionExecutor>()
  }
}
