package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.process.ProcessHandler

private const val SHUTDOWN_TIMEOUT_MS = 10_000L

/** Ends a debug session's (or any) process and waits a while until it is gone. */
fun shutdownProcess(processHandler: ProcessHandler) {
  if (processHandler.isProcessTerminated) return
  processHandler.destroyProcess()
  processHandler.waitFor(SHUTDOWN_TIMEOUT_MS)
}
