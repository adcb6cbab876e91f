/*
 * Process listener that, once the process terminates, passes the finishing action to the console's
 * dispatcher with no expiry check.
 */
package com.jetbrains.cidr.cpp.cmake.console

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener

class CMakeOutputConsoleReloadingFinishedProcessListener internal constructor(private val console: CMakeOutputConsole, private val finishOnce: suspend () -> Unit) : ProcessListener {
  override fun processTerminated(event: ProcessEvent) {
    console.invokeInConsoleDispatcher(null, finishOnce)
  }
}
