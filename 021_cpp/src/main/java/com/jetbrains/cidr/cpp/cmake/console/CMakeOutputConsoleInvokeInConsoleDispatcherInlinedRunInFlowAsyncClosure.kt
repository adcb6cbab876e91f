/*
 * Suspending block that runs the runnable unless the expiry check returns true; a null expiry
 * check counts as not expired.
 */
package com.jetbrains.cidr.cpp.cmake.console

import kotlinx.coroutines.CoroutineScope

class CMakeOutputConsoleInvokeInConsoleDispatcherInlinedRunInFlowAsyncClosure(
  private val expired: (() -> Boolean)?,
  private val runnable: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(p1: CoroutineScope) {
    if (expired?.invoke() != true) {
      runnable()
    }
  }
}
