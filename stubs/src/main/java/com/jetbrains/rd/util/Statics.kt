// Stand-in for the host platform's protocol library.
package com.jetbrains.rd.util

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/** Process-wide values of one type, as a stack: the last one pushed is in force. */
class Statics<T : Any> private constructor() {
  private val stack = CopyOnWriteArrayList<T>()

  /** Puts the value in force until the returned handle is closed. */
  fun push(value: T): AutoCloseable {
    stack.add(value)
    return AutoCloseable { stack.remove(value) }
  }

  companion object {
    private val all = ConcurrentHashMap<KClass<*>, Statics<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> of(type: KClass<T>): Statics<T> = all.getOrPut(type) { Statics<T>() } as Statics<T>
  }
}
