/*
 * Suspends until the deferred completes; startMonitor runs it under withTimeout to bound the wait
 * for the monitor banner.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class EspIdfLauncherMonitorStartAwaiter(private val semaphore: CompletableDeferred<Unit>) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		semaphore.await()
	}
}
