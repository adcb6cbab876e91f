/*
 * Starts the GDB server for an ESP-IDF target and builds the debug process that attaches to it.
 * The CMake profile's environment drives the console, the driver configuration and the debugger
 * command and scripts. Those feed a DebugTargetData record that is passed, with the session and
 * the usage-statistics data, into a DebugTargetProcess built on the EDT. When the server
 * terminates, the debug session is stopped, and the listener that does this lives as long as the
 * returned process.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.Disposer
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetData
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsCounterUsagesCollector
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.execution.CidrConsoleBuilder
import com.jetbrains.cidr.execution.TrivialRunParameters
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Starts the GDB server for the ESP-IDF target and builds the debug process on the EDT.
internal class EspIdfProfileLauncherCreateDebugProcessProcessClosure(
  private val cmakeProfileInfo: CMakeProfileInfo,
  private val state: CommandLineState,
  private val launcher: EspIdfProfileLauncher,
  private val symbolFile: File,
  private val gdbServerService: GdbServerService,
  private val listenerDisposable: Disposable,
  private val session: XDebugSession,
) : suspend (CoroutineScope) -> DebugTargetProcess {
  override suspend fun invoke(scope: CoroutineScope): DebugTargetProcess {
    // A profile without an environment fails here, before the server is started.
    val cppEnvironment = (cmakeProfileInfo.environment
                          ?: throw ExecutionException(EmbeddedBundle.message("dialog.message.cmake.profile.not.defined")))

    // This must be set before the process is built below, because DebugTargetProcess reads
    // state.consoleBuilder.
    state.consoleBuilder = CidrConsoleBuilder(launcher.project, cppEnvironment, null, false)
    val debuggerCommandAndScripts = EspIdfDebugTargetParameters.debuggerCommandAndScripts(cmakeProfileInfo)

    val driverConfiguration = launcher.debugProfile.createDriverConfiguration(launcher.project, false, false, cppEnvironment)

    // Both connection scripts come from the same debuggerCommandAndScripts result as the debugger
    // executable, so the scripts and the GDB binary always belong to the same profile.
    val debugTargetData = DebugTargetData(
      launcher.debugTargetParameters.name,
      launcher.debugTargetParameters.uniqueID,
      symbolFile,
      launcher.debugTargetParameters.warmUpMs,
      launcher.debugTargetParameters.gdbConnectionExtendedMode,
      true,
      debuggerCommandAndScripts.connectionScript,
      debuggerCommandAndScripts.liveConnectionScript)

    // The server is started before its listener is added, and the listener is looked up by the
    // target's uniqueID.
    gdbServerService.start(launcher.debugTargetParameters)

    // Stopping the session when the server dies stops the debugger from waiting on a connection
    // that has gone. The listener stays attached until listenerDisposable is disposed.
    gdbServerService.addTerminatedListener(launcher.debugTargetParameters.uniqueID, listenerDisposable) {
      session.stop()
    }
    // The debugger is the ad hoc executable taken from the derived GDB command line.
    val debuggerData = DebuggerData(CLionDebuggerKind.Custom.AdHocSpecified(debuggerCommandAndScripts.gdbCommandLine.exePath))
    // The returned fuseData is passed into the process so the debug run can be tied to this usage
    // record.
    val fuseData = DebugTargetsCounterUsagesCollector.startDebugger(launcher.project, debuggerData, launcher.debugTargetParameters)
    val process =
      withContext(Dispatchers.EDT) {
        DebugTargetProcess(
          TrivialRunParameters(driverConfiguration, GeneralCommandLine()),
          session,
          state.consoleBuilder,
          { emptyArray() }, false, debugTargetData, fuseData)
      }

    // Making the listener a child of the process's disposable removes the termination listener
    // once the process is disposed.
    Disposer.register(process.processDisposable, listenerDisposable)
    return process
  }
}
