/*
 * Runs a user-supplied suspend processor over packs drained from a ThrottleSet, either in a
 * background loop, on demand, or when joining. Processor runs are serialized by mutex, while
 * dataMutex guards each fetch so join can tell whether a fetch is in progress.
 */
package com.intellij.database.dbimport.editor

import java.util.concurrent.CancellationException
import kotlin.sequences.Sequence
import kotlin.sequences.generateSequence
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ThrottleSetProcessor<T>(val set: ThrottleSet<T>, val processor: suspend ThrottleSetFetcher.() -> Unit) {
  private val mutex = Mutex()
  private val dataMutex = Mutex()

  suspend fun startProcessing() {
    while (true) {
      try {
        set.waitNextPack()
        mutex.withLock {
          processor(ThrottleSetFetcher())
        }
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (_: ClosedReceiveChannelException) {
        break
      }
      catch (t: Throwable) {
        LOG.error(t)
      }
    }
  }

  suspend fun tryProcessOnce() {
    // Skips instead of queueing when the set is empty or another processing run holds the mutex.
    if (set.isEmpty() || mutex.isLocked) {
      return
    }
    mutex.withLock {
      processor(ThrottleSetFetcher())
    }
  }

  suspend fun join() = withContext(CoroutineName("join ThrottleSet")) {
    // Sampled before waiting: if the set is empty afterwards, the result is true only when no
    // fetch was running at that moment.
    val wasRunning = dataMutex.isLocked
    dataMutex.withLock {
      if (set.isEmpty()) {
        return@withContext !wasRunning
      }
    }
    // Runs without mutex, so it may overlap a loop run; it returns false.
    processor(ThrottleSetFetcher())
    false
  }

  inner class ThrottleSetFetcher {
    suspend fun fetchData(processor: suspend (Sequence<List<T>>)->Unit) {
      dataMutex.withLock {
        // The sequence is lazy and ends when tryNextPack returns null, and all of it is consumed
        // while dataMutex is held.
        processor(generateSequence { set.tryNextPack() })
      }
    }

    suspend inline fun fetchDataFlat(crossinline processor: suspend (Sequence<T>) -> Unit) {
      fetchData {
        processor(it.flatten())
      }
    }
  }
}
