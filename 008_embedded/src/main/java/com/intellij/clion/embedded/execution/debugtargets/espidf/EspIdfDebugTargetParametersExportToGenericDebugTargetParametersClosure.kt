/*
 * Fills the caller's GenericDebugTargetParameters in place when the closure is invoked as a
 * suspend function. Most values come straight from the ESP-IDF receiver. The debugger command line
 * and connection script come from the CMake profile, and the server launch values come from the
 * receiver's OpenOcdParameters for the project. A conversion usage event is logged after the
 * fields are set.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.clion.embedded.execution.debugtargets.generic.GenericDebugTargetParameters
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsCounterUsagesCollector
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import kotlinx.coroutines.CoroutineScope

// Copies the ESP-IDF target settings into generic parameters, using OpenOCD as the GDB server.
internal class EspIdfDebugTargetParametersExportToGenericDebugTargetParametersClosure(
  private val result: GenericDebugTargetParameters,
  private val receiver: EspIdfDebugTargetParameters,
  private val cmakeProfileInfo: CMakeProfileInfo,
  private val project: Project,
) : suspend (CoroutineScope) -> Unit {

  /**
   * The scope argument is not used, and nothing is returned; the result is changed in place.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    with(result) {
      name = receiver.name
      isConsoleEnabled = receiver.isConsoleEnabled
      isGdbServerEnabled = true
      consolePort = receiver.consolePort
      // Set to NONE here rather than taken from the receiver.
      downloadType = DownloadType.NONE
      warmUpMs = receiver.warmUpMs
      resetCommand = receiver.resetCommand
      isResetBeforeLoad = receiver.isResetBeforeLoad
      isResetAfterLoad = receiver.isResetAfterLoad
      isGdbServerEnvPassParent = true
      gdbConnectionExtendedMode = receiver.gdbConnectionExtendedMode
      isDebuggerEnvPassParent = true
      // The connection comes from the custom script set below, so the remote string is left empty.
      gdbUseConnectionCustomScript = true
      gdbRemoteString = ""
      val (debuggerCommandLine, connectionScript) = EspIdfDebugTargetParameters.debuggerCommandAndScripts(cmakeProfileInfo)
      debuggerEnvVars = debuggerCommandLine.environment
      // A null working directory becomes an empty string.
      debuggerWorkingDir = debuggerCommandLine.workingDirectory?.toString() ?: ""
      debuggerData = DebuggerData(CLionDebuggerKind.Custom.AdHocSpecified(CPPDebugger.Kind.CUSTOM_GDB, debuggerCommandLine.exePath))
      // Script lines are joined into one text, so ["a", "b"] becomes "a\nb".
      gdbCustomConnectionScript = connectionScript.joinToString("\n")
      val openOcdParameters = receiver.OpenOcdParameters(project)
      gdbServerParameters = openOcdParameters.programParameters
      gdbServerEnvVariables = openOcdParameters.envs
      // This reads gdbServerEnvVariables, so the assignment on the line above must come first; if
      // findInPath returns null, the raw path is kept.
      gdbServerExecutable = EspIdfDebugTargetParameters.findInPath(openOcdParameters.executablePath,
                                                                   gdbServerEnvVariables) ?: openOcdParameters.executablePath
      gdbServerWorkingDirectory = openOcdParameters.workingDirectory
      gdbServerEnvironmentFile = null
      isLiveWatchesEnabled = false
      // This runs once for each invoke, after all fields have been assigned.
      DebugTargetsCounterUsagesCollector.logConvertToGeneric(DebugTargetsCounterUsagesCollector.SourceConvertedToGenericType.ESPIDF)
    }
  }
}
