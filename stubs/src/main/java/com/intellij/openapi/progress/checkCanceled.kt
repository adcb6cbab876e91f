// Stand-in for the host platform.
package com.intellij.openapi.progress

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** Throws when the calling coroutine is cancelled. */
suspend fun checkCanceled() {
  currentCoroutineContext().ensureActive()
}
