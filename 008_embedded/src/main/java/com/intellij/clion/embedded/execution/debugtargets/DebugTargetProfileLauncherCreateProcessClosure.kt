/*
 * Builds and starts a GDB run that loads the symbol file onto a debug target, lets the target run,
 * and then detaches and exits. It is invoked as a suspend function with a coroutine scope. It
 * returns the handler from runGdbProcess. The shared process reference is only read here, by the
 * gdbserver termination listener, when that server stops.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGdbProfileDriverConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsCounterUsagesCollector
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbOutputProcessHandler
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.runGdbProcess
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.util.concurrent.atomic.AtomicReference

internal class DebugTargetProfileLauncherCreateProcessClosure(
  private val driverConfiguration: CLionGdbProfileDriverConfiguration,
  private val launcher: DebugTargetProfileLauncher,
  private val symbolFile: File,
  private val gdbServerService: GdbServerService,
  private val listenerDisposable: Disposable,
  private val debuggerData: DebuggerData,
  private val process: AtomicReference<ProcessHandler?>,
) : suspend (CoroutineScope) -> GdbOutputProcessHandler {

  override suspend fun invoke(scope: CoroutineScope): GdbOutputProcessHandler {
    // Only the command list and disposable are used; the disposable is handed to runGdbProcess
    // along with the commands.
    val (commands, _, disposable) = launcher.buildConnectionScript(symbolFile, driverConfiguration.environment, true)
    val path = driverConfiguration.convertToEnvPath(symbolFile.path)
    // If the symbol path cannot be converted for the environment, no exec-file command is added
    // and the script runs as built.
    if (path != null) {
      // Inserted at index 0 so GDB knows the executable before any connection command runs.
      commands.add(0, "-file-exec-file " + DebuggerDriver.stringify(FileUtil.toSystemIndependentName(path)))
    }
    // Background continue lets the following disconnect and exit run at once, leaving the target
    // running after GDB leaves.
    commands.add("continue &")
    commands.add("-target-disconnect")
    commands.add("-gdb-exit")
    if (launcher.debugTargetParameters.isGdbServerEnabled) {
      gdbServerService.start(launcher.debugTargetParameters)
      val portId = launcher.debugTargetParameters.uniqueID
      gdbServerService.addTerminatedListener(portId, listenerDisposable) {
        // If the reference is still null when the server stops, nothing is destroyed.
        process.get()?.destroyProcess()
      }
    }
    val driver = driverConfiguration.createCommandLine()
    val fusData = DebugTargetsCounterUsagesCollector.startUpload(launcher.project, debuggerData, launcher.debugTargetParameters)
    return runGdbProcess(driver, commands, fusData, disposable)
  }
}
