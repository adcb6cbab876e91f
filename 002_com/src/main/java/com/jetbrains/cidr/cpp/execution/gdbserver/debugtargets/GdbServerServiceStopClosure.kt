/*
 * Stops the gdbserver process held by the given process data, and does nothing when the data or
 * its handler is null.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import kotlinx.coroutines.CoroutineScope

internal class GdbServerServiceStopClosure(private val processData: GdbServerService.ProcessData?) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    processData?.processHandler?.stopProcess()
  }
}
