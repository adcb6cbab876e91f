/*
 * Suspending block that fetches the console for one profile id, attaches it to the given process
 * handler, and then registers that same handler for that console through CMakeOutputConsole.
 */
package com.jetbrains.cidr.cpp.cmake.console

import com.intellij.execution.process.ProcessHandler
import kotlinx.coroutines.CoroutineScope

class CMakeOutputConsoleAttachConsoleToProcessAttachHandlerClosure(
  private val outputConsole: CMakeOutputConsole,
  private val profileId: Int,
  private val handler: ProcessHandler,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(p1: CoroutineScope) {
    outputConsole.getConsole(profileId).apply {
      attachToProcess(handler)
      CMakeOutputConsole.setConsoleProcessHandler(this, handler)
    }
  }
}
