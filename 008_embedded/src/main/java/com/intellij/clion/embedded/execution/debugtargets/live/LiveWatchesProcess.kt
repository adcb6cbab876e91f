/*
 * Debug target process that runs a second, live-watches debug session next to the main one. It
 * also tags its process handler so that other code can detect live watches. start, stop and
 * sessionInitialized each run the base behavior first, then the same step on the live-watches
 * session or its debug process.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetData
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.ProcessFusData
import com.jetbrains.cidr.execution.RunParameters

class LiveWatchesProcess(
  parameters: RunParameters,
  session: XDebugSession,
  consoleBuilder: TextConsoleBuilder,
  backendConsoleFilterProvider: (Project) -> Array<Filter>,
  emulateTerminal: Boolean,
  debugTargetData: DebugTargetData,
  fusData: ProcessFusData,
) : DebugTargetProcess(
  parameters,
  session,
  consoleBuilder,
  backendConsoleFilterProvider,
  emulateTerminal,
  debugTargetData, fusData,
) {

  init {
    // This tags the handler from the base class so that isLiveWatchesEnabled returns true for it.
    LIVE_WATCHES_ENABLED.set(processHandler, true)
  }

  internal val liveWatchesSession = LiveWatchesDebugSession(
    this, parameters, debugTargetData, consoleBuilder,
    debugTargetData.liveWatchesConnectionScript ?: emptyList()
  )

  override fun stop() {
    super.stop()
    liveWatchesSession.stop()
  }

  override fun start() {
    super.start()
    // The live-watches handler starts notifying before its debug process is started.
    liveWatchesSession.debugProcess.processHandler.startNotify()
    liveWatchesSession.debugProcess.start()
  }

  override fun sessionInitialized() {
    super.sessionInitialized()
    liveWatchesSession.debugProcess.sessionInitialized()
  }

  companion object {
    /**
     * Comparing with true makes an unset key read as false.
     */
    fun isLiveWatchesEnabled(debugProcessHandler: ProcessHandler?) = LIVE_WATCHES_ENABLED.get(debugProcessHandler) == true
  }
}
