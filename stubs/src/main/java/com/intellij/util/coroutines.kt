// Stand-in for the host platform.
@file:JvmName("CoroutinesKt")
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

/** Disposes this when the scope's job completes or is cancelled. */
fun Disposable.disposeOnCompletion(scope: CoroutineScope) {
  scope.coroutineContext.job.invokeOnCompletion { Disposer.dispose(this) }
}
