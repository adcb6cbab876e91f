/*
 * Callback that wakes a suspended coroutine. A null throwable resumes the continuation normally
 * with Unit. Any non-null throwable resumes it by throwing that exception at the suspension point.
 */
package com.jetbrains.cidr.cpp.cmake.console

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class CMakeOutputConsoleAttachConsoleToProcessResumeClosure(private val continuation: CancellableContinuation<Unit>) : (Throwable?) -> Unit {
  override fun invoke(exception: Throwable?) {
    if (exception == null) {
      continuation.resume(Unit)
    }
    else {
      continuation.resumeWithException(exception)
    }
  }
}
