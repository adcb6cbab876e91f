// Stand-in for the host platform.
@file:JvmName("CoroutinesKt")
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

/** A disposable disposed when the scope's job completes or is cancelled. */
fun CoroutineScope.asDisposable(): Disposable = Disposer.newDisposable("CoroutineScope").also { it.disposeOnCompletion(this) }

/** Disposes this when the scope's job completes or is cancelled. */
fun Disposable.disposeOnCompletion(scope: CoroutineScope) {
  scope.coroutineContext.job.invokeOnCompletion { Disposer.dispose(this) }
}

/** Suspends until the scope is cancelled, then runs the action (not cancellable itself). */
suspend fun CoroutineScope.awaitCancellationAndInvoke(action: suspend CoroutineScope.() -> Unit): Nothing {
  try {
    awaitCancellation()
  }
  finally {
    withContext(NonCancellable) { action() }
  }
}
