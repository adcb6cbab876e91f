// Stand-in for the host platform.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/** Runs the coroutine, blocking the calling thread until it ends. */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }

/** Runs the blocking computation with a progress indicator of its own, on an IO thread. */
suspend fun <T> coroutineToIndicator(action: (ProgressIndicator) -> T): T =
  kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { action(EmptyProgressIndicator()) }
