// Stand-in for the host platform.
@file:JvmName("ThreadContext")

package com.intellij.concurrency

/** Runs the action without the caller's thread context: the host keeps none, so it just runs. */
fun <T> resetThreadContext(action: () -> T): T = action()

/** Runs the action with that context as the thread's context: the host keeps none, so it just runs. */
fun <T> installThreadContext(context: kotlin.coroutines.CoroutineContext, replace: Boolean, action: () -> T): T = action()
