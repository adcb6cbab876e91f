// Stand-in for the host platform.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/**
 * Runs the coroutine, blocking the calling thread until it ends; on the event dispatch thread, what the coroutine sends to
 * the EDT meanwhile runs in this wait.
 */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T {
  if (!java.awt.EventQueue.isDispatchThread()) return runBlocking { action() }
  return runBlocking {
    val previous = com.intellij.openapi.application.EdtDispatcher.blockedLoop
    com.intellij.openapi.application.EdtDispatcher.blockedLoop = coroutineContext[kotlin.coroutines.ContinuationInterceptor] as kotlinx.coroutines.CoroutineDispatcher
    try {
      action()
    }
    finally {
      com.intellij.openapi.application.EdtDispatcher.blockedLoop = previous
    }
  }
}

/** Runs the coroutine, blocking the calling thread until it ends (cancelled with the thread's progress, where it has one). */
fun <T> runBlockingMaybeCancellable(action: suspend CoroutineScope.() -> T): T = runBlockingCancellable(action)

/** Runs the blocking computation with a progress indicator of its own, on an IO thread. */
suspend fun <T> coroutineToIndicator(action: (ProgressIndicator) -> T): T =
  kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { action(EmptyProgressIndicator()) }
