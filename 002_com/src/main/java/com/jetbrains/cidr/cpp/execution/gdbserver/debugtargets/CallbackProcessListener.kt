/*
 * Runs one callback both when a process fails to start and when it terminates, covering either
 * outcome.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener

internal class CallbackProcessListener(private val callback: Runnable) : ProcessListener {
  override fun processNotStarted() {
    callback.run()
  }

  override fun processTerminated(event: ProcessEvent) {
    callback.run()
  }
}
