/*
 * Starts a process from a PTY command line and returns its handler, doing the start on the IO
 * dispatcher.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.OSProcessHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EspIdfProfileLauncherCreateProcessProcessClosure(
  private val cmdLine: PtyCommandLine,
) : suspend (CoroutineScope) -> OSProcessHandler {
  override suspend fun invoke(scope: CoroutineScope): OSProcessHandler {
    // Creating an OSProcessHandler launches the process, which blocks, so it runs off the caller's
    // thread.
    return withContext(Dispatchers.IO){
      OSProcessHandler(cmdLine)
    }
  }
}
