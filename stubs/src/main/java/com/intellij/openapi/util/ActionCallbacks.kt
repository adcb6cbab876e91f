// Stand-in for the host platform: waiting in a coroutine for an ActionCallback.
package com.intellij.openapi.util

import kotlinx.coroutines.CompletableDeferred

/** Suspends until the callback is done; a rejected one throws with its error. */
suspend fun ActionCallback.await() {
  val done = CompletableDeferred<Unit>()
  doWhenDone { done.complete(Unit) }
  doWhenRejected { done.completeExceptionally(IllegalStateException(error ?: "rejected")) }
  done.await()
}
