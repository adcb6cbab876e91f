/*
 * Suspend function object that builds the process backing a GDB debug session from the launcher's
 * debug target parameters. It gets connection scripts from the launcher and packs them with the
 * target's name, ID, warm-up time and connection flags into DebugTargetData. If the target enables
 * a GDB server, it starts that server first. It then records a debugger-start usage event. Finally
 * it creates either a live-watches process or a plain DebugTargetProcess on the EDT. The passed
 * disposable owns the temporary script files and the server listener, and it is bound to the
 * returned process's lifetime.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.clion.embedded.execution.debugtargets.live.LiveWatchesProcess
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.Disposer
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGdbProfileDriverConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetData
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsCounterUsagesCollector
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.execution.TrivialRunParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal class DebugTargetProfileLauncherCreateDebugProcessProcessClosure(
  private val driverConfiguration: CLionGdbProfileDriverConfiguration,
  private val launcher: DebugTargetProfileLauncher,
  private val symbolFile: File,
  private val disposable: Disposable,
  private val gdbServerService: GdbServerService,
  private val debuggerData: DebuggerData,
  private val session: XDebugSession,
  private val state: CommandLineState
) : suspend (CoroutineScope) -> DebugTargetProcess {

  override suspend fun invoke(scope: CoroutineScope): DebugTargetProcess {

    // The third component is nullable, so it is registered for cleanup only when the launcher
    // actually returns one.
    val (connectionScript, liveDataConnectionScript, tempFileDisposable) =
      launcher.buildConnectionScript(symbolFile, driverConfiguration.environment, false)
    // The temporary files now live until disposable is disposed, which at the latest happens when
    // the returned process is disposed.
    tempFileDisposable?.let { Disposer.register(disposable, it) }

    val debugTargetData = DebugTargetData(launcher.debugTargetParameters.name,
                                          launcher.debugTargetParameters.uniqueID,
                                          symbolFile,
                                          launcher.debugTargetParameters.warmUpMs,
                                          launcher.debugTargetParameters.gdbConnectionExtendedMode,
                                          launcher.debugTargetParameters.gdbUseConnectionCustomScript,
                                          connectionScript,
                                          liveDataConnectionScript)

    // When a GDB server is enabled, a server that terminates stops the whole debug session; the
    // listener is removed together with disposable.
    if (launcher.debugTargetParameters.isGdbServerEnabled) {
      gdbServerService.start(launcher.debugTargetParameters)
      val uniqueID = launcher.debugTargetParameters.uniqueID
      gdbServerService.addTerminatedListener(uniqueID, disposable) { session.stop() }
    }

    // The returned usage data is passed into whichever process class is constructed below.
    val fusData = DebugTargetsCounterUsagesCollector.startDebugger(launcher.project,
                                                                   debuggerData,
                                                                   launcher.debugTargetParameters)

    val process = withContext(Dispatchers.EDT) {
      TrivialRunParameters(driverConfiguration, GeneralCommandLine()).let { params ->
        if (launcher.debugTargetParameters.isLiveWatchesEnabled)
          LiveWatchesProcess(params, session, state.consoleBuilder, { emptyArray() }, false, debugTargetData, fusData)
        else
          DebugTargetProcess(params, session, state.consoleBuilder, { emptyArray() }, false, debugTargetData, fusData)
      }
    }
    // Disposer.register(parent, child) makes disposable a child of the process's disposable, so
    // disposing the process also releases the temp files and the server listener registered above.
    Disposer.register(process.processDisposable, disposable)

    return process
  }
}
