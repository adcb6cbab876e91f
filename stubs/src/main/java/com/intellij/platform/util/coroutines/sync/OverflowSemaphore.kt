// Stand-in for the host platform.
package com.intellij.platform.util.coroutines.sync

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.util.concurrent.CancellationException

/**
 * A semaphore whose waiters are bounded by its permits: beyond them, DROP_OLDEST cancels the oldest waiter,
 * DROP_LATEST the newcomer; SUSPEND lets all wait.
 */
class OverflowSemaphore(permits: Int = 1, private val overflow: BufferOverflow) {
  private val semaphore = Semaphore(permits)
  private val limit = permits
  private val waiters = ArrayDeque<Job>()

  suspend fun <T> withPermit(action: suspend () -> T): T {
    val job = currentCoroutineContext()[Job]
    synchronized(waiters) {
      if (overflow != BufferOverflow.SUSPEND && waiters.size >= limit) {
        if (overflow == BufferOverflow.DROP_LATEST) throw CancellationException("dropped by the semaphore")
        waiters.removeFirst().cancel()
      }
      if (job != null) waiters.addLast(job)
    }
    return semaphore.withPermit {
      synchronized(waiters) { waiters.remove(job) }
      action()
    }
  }
}
