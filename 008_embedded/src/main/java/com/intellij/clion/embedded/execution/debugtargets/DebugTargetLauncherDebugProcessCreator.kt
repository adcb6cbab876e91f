package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.clion.embedded.execution.debugtargets.live.LiveWatchesProcess
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGDBDriverConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetData
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.ProcessFusData
import com.jetbrains.cidr.execution.TrivialRunParameters
import kotlinx.coroutines.CoroutineScope

/**
 * Makes the debug process of a legacy debug target on the EDT: the live-watches kind when the target has them on.
 */
internal class DebugTargetLauncherDebugProcessCreator(
  private val driverConfiguration: CLionGDBDriverConfiguration,
  private val launcher: DebugTargetLauncher,
  private val session: XDebugSession,
  private val state: CommandLineState,
  private val debugTargetData: DebugTargetData,
  private val fusData: ProcessFusData,
) : suspend (CoroutineScope) -> DebugTargetProcess {
  override suspend fun invoke(scope: CoroutineScope): DebugTargetProcess {
    val params = TrivialRunParameters(driverConfiguration, GeneralCommandLine())
    return if (launcher.debugTargetParameters.isLiveWatchesEnabled)
      LiveWatchesProcess(params, session, state.consoleBuilder, { emptyArray() }, false, debugTargetData, fusData)
    else
      DebugTargetProcess(params, session, state.consoleBuilder, { emptyArray() }, false, debugTargetData, fusData)
  }
}
