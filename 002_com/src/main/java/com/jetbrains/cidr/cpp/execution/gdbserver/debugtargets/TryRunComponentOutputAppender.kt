package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.consumeAsFlow

// Appends every line received from the channel to the test output.
internal class TryRunComponentOutputAppender(
  private val channel: ReceiveChannel<String>,
  private val owner: TryRunComponent
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Each received line gets its newline back; the loop ends when the channel closes or the run
    // is cancelled.
    channel.consumeAsFlow().collect { owner.testOutput.text += "$it\n" }
  }
}
