package com.intellij.database.dbimport.editor

import kotlinx.coroutines.channels.Channel

/**
 * Set that collects elements and hands them out in packs.
 * [notifier] signals that the set has become non-empty.
 */
class ThrottleSet<T> {
  /**
   * Capacity 1 keeps at most one pending signal, however many elements arrive before a pack is
   * taken.
   */
  private val notifier = Channel<Unit>(1)
  private val data = LinkedHashSet<T>()

  // Can be called from any context
  fun add(t: T) {
    synchronized(data) {
      val res = data.add(t)
      // Signals only on the empty to non-empty transition; the lock keeps that check and the send
      // together.
      if (res && data.size == 1) {
        // The set has just become non-empty
        notifier.trySend(Unit)
      }
    }
  }

  fun isEmpty(): Boolean {
    synchronized(data) {
      return data.isEmpty()
    }
  }

  fun tryNextPack(): List<T>? {
    val res = notifier.tryReceive()
    // Returns null when no signal is pending, even if elements were added, so callers rely on the
    // signal, not on the set contents.
    if (res.isFailure || res.isClosed) {
      return null
    }
    return getPackImpl()
  }

  /**
   * Waits for some elements to appear, then restores the signal so that [tryNextPack] can take them.
   */
  suspend fun waitNextPack() {
    notifier.receive()
    // Puts the consumed signal back; capacity 1 means this cannot be lost.
    notifier.trySend(Unit)
  }

  /**
   * Whether a signal about new elements is pending.
   */
  fun hasNextPack(): Boolean {
    return !notifier.isEmpty
  }

  /**
   * Waits for some elements to appear and then returns them.
   */
  suspend fun nextPack(): List<T> {
    notifier.receive()
    return getPackImpl()
  }

  private fun getPackImpl(): List<T> {
    synchronized(data) {
      if (data.isNotEmpty()) {
        // Copies then clears under the lock, so each element is handed out in exactly one pack.
        // Returns an empty list when the signal outlived the data.
        val res = data.toList()
        data.clear()
        return res
      }
      return emptyList()
    }
  }
}
