package com.intellij.database.dbimport.editor

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A value computed once by a suspending initializer, in the coroutine of the first caller of [getValue]; later callers
 * wait for that computation and share its result.
 */
class CallSiteLazy<T>(private val initializer: suspend () -> T) {
  private val mutex = Mutex()
  @Volatile
  private var value: Any? = Uninitialized

  val isInitialized: Boolean
    get() = value !== Uninitialized

  /** The value, which must have been computed already. */
  @Suppress("UNCHECKED_CAST")
  fun getInitialized(): T {
    val v = value
    check(v !== Uninitialized) { "The value is not computed yet" }
    return v as T
  }

  @Suppress("UNCHECKED_CAST")
  suspend fun getValue(): T {
    val v = value
    if (v !== Uninitialized) return v as T
    return mutex.withLock {
      if (value === Uninitialized) value = initializer()
      value as T
    }
  }

  private object Uninitialized
}
