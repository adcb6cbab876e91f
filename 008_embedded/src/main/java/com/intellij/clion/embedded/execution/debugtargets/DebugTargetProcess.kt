/*
 * GDB debug process for a remote target. It loads the target by running the precomputed connection
 * script through GDBDriver.loadForRemote, after optionally injecting RTOS support. On stop it
 * records usage data and shuts the GDB server down through GdbServerService, unless the session is
 * persistent or the server is already terminating. On disconnect it sends "monitor shutdown" for
 * non-persistent sessions. Because the server may close the connection after that command, the
 * expected connection-closed errors are logged rather than rethrown.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.clion.embedded.execution.rtos.RtosSettings
import com.intellij.clion.embedded.execution.rtos.RtosThreadsProvider
import com.intellij.clion.embedded.execution.rtos.RtosUsagesCollector
import com.intellij.clion.embedded.execution.rtos.generateRtosImportScript
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionFinishedException
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.rethrowControlFlowException
import com.intellij.openapi.project.Project
import com.intellij.util.ThreeState
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetData
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsCounterUsagesCollector
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.ProcessFusData
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver

open class DebugTargetProcess(
  parameters: RunParameters,
  session: XDebugSession,
  consoleBuilder: TextConsoleBuilder,
  backendConsoleFilterProvider: (Project) -> Array<Filter>,
  emulateTerminal: Boolean,
  protected val debugTargetData: DebugTargetData,
  private val fusData: ProcessFusData,
) : CidrDebugProcess(parameters, session, consoleBuilder, { project -> backendConsoleFilterProvider(project).toList() }, emulateTerminal) {

  // Usage data is recorded first. The finally block makes super.stop run even if the server-stop
  // call throws.
  override fun stop() {
    DebugTargetsCounterUsagesCollector.stopDebugger(fusData)

    try {
      if (!debugTargetData.persistentSession && !gdbServerService.isTerminating(debugTargetData.debugTargetUniqueId)) {
        gdbServerService.stop(debugTargetData.debugTargetUniqueId)
      }
    }
    finally {
      super.stop()
    }
  }

  @Throws(ExecutionException::class)
  public override fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior {
    // With RTOS support on, GDB loads the RTOS scripts that read the kernel's structures.
    val rtos = RtosSettings.getState(project)
    // The python command runs the import script generated for the chosen RTOS type.
    if (rtos.isRtosEnabled) {
      RtosUsagesCollector.logTryDetectRtos(project, rtos.rtosType)
      driver.executeConsoleCommand("python " + generateRtosImportScript(myRunParameters.debuggerDriverConfiguration, rtos.rtosType))
      // Both YES and UNSURE install the RTOS threads provider; only NO keeps the driver's default.
      if (rtos.threadsEnabled != ThreeState.NO) (driver as GDBDriver).threadsProvider = RtosThreadsProvider()
    }
    // Assumes a GDBDriver and passes the full connection script, not the live-data script; other
    // driver types fail with ClassCastException.
    return (driver as GDBDriver).loadForRemote(
      debugTargetData.connectionScript,
      debugTargetData.name,
      debugTargetData.binaryFile,
      null,
      emptyList(),
      false,
    )
  }

  // Looked up again on every access rather than cached.
  private val gdbServerService: GdbServerService
    get() = project.service<GdbServerService>()

  override fun doDisconnectTarget(inferior: DebuggerDriver.Inferior, shouldDestroy: Boolean) {
    when {
      // For non-persistent sessions only. Drivers that are not GDBDriver are skipped by the safe
      // cast; control-flow exceptions are rethrown and any other failure is only logged.
      !debugTargetData.persistentSession -> try {
        (inferior.driver as? GDBDriver)?.interruptAndExecuteConsole("monitor shutdown")
      }
      catch (e: Exception) {
        rethrowControlFlowException(e)
        LOG.warnWithDebug(e)
      }
    }

    try {
      // Always passes true for shouldDestroy, whatever the caller asked for.
      super.doDisconnectTarget(inferior, true)
    }
    catch (e: ExecutionException) {
      // After "monitor shutdown", the server may already have gone, so ExecutionFinishedException
      // and a "Remote connection closed" message count as normal; any other ExecutionException
      // propagates.
      if (e is ExecutionFinishedException || e.message?.contains("Remote connection closed") == true) {
        LOG.infoWithDebug("GDB server finished after `monitor shutdown` and terminated the debug session", e)
      }
      else {
        throw e
      }
    }
  }

  val debugTargetUniqueId: Any get() = debugTargetData.debugTargetUniqueId

  companion object {
    private val LOG = logger<DebugTargetProcess>()
  }
}
