// Stand-in for the host platform.
package com.intellij.util.progress

import com.intellij.openapi.progress.ProgressManager
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object CancellationUtil {
  /** Waits for the future, checking the current progress for cancellation between short waits; its failure is rethrown. */
  @JvmStatic
  fun <T> getCancellable(future: Future<T>): T {
    while (true) {
      ProgressManager.checkCanceled()
      try {
        return future.get(50, TimeUnit.MILLISECONDS)
      }
      catch (e: TimeoutException) {
        continue
      }
      catch (e: ExecutionException) {
        throw e.cause ?: e
      }
    }
  }
}
