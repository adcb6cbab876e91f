package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGDBDriverConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetData
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.ProcessFusData
import com.jetbrains.cidr.execution.TrivialRunParameters
import kotlinx.coroutines.CoroutineScope

/**
 * Makes the debug process of a legacy ESP-IDF target on the EDT, with the target's GDB.
 */
internal class EspIdfLauncherDebugProcessCreator(
  private val driverConfiguration: CLionGDBDriverConfiguration,
  private val session: XDebugSession,
  private val state: CommandLineState,
  private val debugTargetData: DebugTargetData,
  private val fusData: ProcessFusData,
) : suspend (CoroutineScope) -> DebugTargetProcess {
  override suspend fun invoke(scope: CoroutineScope): DebugTargetProcess =
    DebugTargetProcess(TrivialRunParameters(driverConfiguration, GeneralCommandLine()), session, state.consoleBuilder,
                       { emptyArray() }, false, debugTargetData, fusData)
}
