/*
 * Serves as the block for withTimeout in startMonitor. await returns once the deferred completes
 * and throws if it is cancelled, so the timeout alone bounds the wait.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

// Suspends until the semaphore is completed
internal class EspIdfProfileLauncherMonitorStartAwaiter(
  private val semaphore: CompletableDeferred<Unit>
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    semaphore.await()
  }
}
