/*
 * Suspend function object that passes the stored process's error reader to the producer scope; the
 * process reference must be set before it is invoked.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

// Forwards the process's stderr into the producer channel.
internal class TryRunComponentStderrForwarder(
  private val producerScope: ProducerScope<String>,
  private val process: AtomicReference<Process?>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // get()!! throws NullPointerException if no process is stored yet.
    producerScope.sendText(process.get()!!.errorReader())
  }
}
