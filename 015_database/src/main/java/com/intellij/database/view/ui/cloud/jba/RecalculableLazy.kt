package com.intellij.database.view.ui.cloud.jba

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Lazily computed value that can be reset with [invalidate] and is computed again on the next [get]. */
class RecalculableLazy<T>(private val initializer: suspend () -> T) {
  private val initializerMutex: Mutex = Mutex()
  @Volatile private var value: T? = null

  /**
   * The second null check inside the lock lets only the first waiting caller run the initializer;
   * later callers reuse its result. A null result is never cached, so it is recomputed on every
   * call.
   */
  suspend fun get(): T = value ?: initializerMutex.withLock {
    value ?: initializer().also { value = it }
  }

  fun peek(): T? = value

  fun invalidate() {
    value = null
  }
}
