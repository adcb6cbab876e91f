package com.jetbrains.cidr.execution.debugger

import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import kotlinx.coroutines.future.await

/** Runs requests of coroutines on the debug process's command thread, one after another with its other requests. */
class DebuggerCommandExecutor(private val process: CidrDebugProcess) {
  /** Suspends until the request ran; its result, or the exception it threw. */
  suspend fun <T> executeCommandSuspend(block: (DebuggerDriver) -> T): T = process.postCommand { driver -> block(driver) }.await()
}
