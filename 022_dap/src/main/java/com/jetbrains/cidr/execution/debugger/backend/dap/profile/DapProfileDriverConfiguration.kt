/*
 * Configures a DAP debugger from a stored profile. It builds the debugger command line from the
 * executable and arguments, picks stdio or TCP transport from the profile, and turns the launch or
 * attach JSON into option maps after macro expansion. createDriverCommandLine records the TCP port
 * in myTcpPort, which getDapOptions later passes to expandDapMacros. The port is therefore only
 * available to option macros once the command line has been built. JSON errors are rethrown with a
 * user-facing message that names the request type.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.dap.CidrDapBundle
import com.jetbrains.cidr.execution.debugger.backend.dap.DapCommunicationMethod
import com.jetbrains.cidr.execution.debugger.backend.dap.DapDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.dap.DapRequestType
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

/**
 * See [DapDebugProfileState]
 */
internal class DapProfileDriverConfiguration(
  project: Project,
  isElevated: Boolean,
  isEmulateTerminal: Boolean,
  val settings: DapDebugProfileState,
  val environment: CidrToolEnvironment,
) : DapDriverConfiguration(project, "clion.dap.debugger", isElevated, isEmulateTerminal, DapRequestType.LAUNCH, false, true) {
  /**
   * Null until createDriverCommandLine runs, and it stays null when the profile uses stdio.
   */
  private var myTcpPort: Int? = null

  override fun getDapLaunchOptions(inferiorCmd: GeneralCommandLine): Map<String, Any?> = try {
    getDapOptions(settings.launchParameters, inferiorCmd = inferiorCmd)
  }
  catch (e: ExecutionException) {
    // Only the original message text is carried into the new exception, wrapped in the
    // launch-specific wording.
    throw ExecutionException(getUiException(e, DapRequestType.LAUNCH))
  }

  override fun getDapAttachOptions(pid: Int): Map<String, Any?> = try {
    // Attaching by process id supplies the pid to macro expansion with no inferior command line.
    getDapOptions(settings.attachParameters, pid = pid)
  }
  catch (e: ExecutionException) {
    throw ExecutionException(getUiException(e, DapRequestType.ATTACH))
  }

  override fun getDapAttachOptions(inferiorCmd: GeneralCommandLine): Map<String, Any?> = try {
    getDapOptions(settings.attachParameters, inferiorCmd = inferiorCmd)
  }
  catch (e: ExecutionException) {
    throw ExecutionException(getUiException(e, DapRequestType.ATTACH))
  }

  @Throws(ExecutionException::class)
  private fun getDapOptions(jsonFromSettings: String?, inferiorCmd: GeneralCommandLine? = null, pid: Int? = null): Map<String, Any?> {
    val json = jsonFromSettings?.trim() ?: ""
    // Macros are expanded before parsing, so the expanded text must itself be valid JSON.
    val expandedJson = expandDapMacros(json, inferiorCmd, pid, myTcpPort)
    CidrDebuggerLog.LOG.debug("DAP debugger parameters '$json' are expanded to '$expandedJson'")
    return parseJson(expandedJson)
  }

  override fun createDriverCommandLine(
    driver: DebuggerDriver,
    architectureType: ArchitectureType,
  ): GeneralCommandLine {
    val debuggerExecutable = settings.debuggerExecutable?.trim()
    // A null or blank executable fails before the transport or port is looked at.
    if (debuggerExecutable.isNullOrEmpty()) throw ExecutionException(CidrDapBundle.message("debugProfile.error.debugger.command.is.missing"))
    val comm = getCommunicationMethod()
    val debuggerPort = getPort(comm)
    // Recorded here so that the launch and attach options expanded afterwards see the same port as
    // the debugger's own arguments.
    myTcpPort = debuggerPort
    // Arguments are expanded with only the port available, then split into separate parameters by
    // ParametersListUtil. Missing arguments give an empty list.
    val debuggerArguments = settings.debuggerArguments?.trim()?.let {
      expandDapMacros(it, null, null, debuggerPort)
    }?.let { ParametersListUtil.parse(it) } ?: emptyList()
    val commandLine = GeneralCommandLine().withExePath(debuggerExecutable).withParameters(debuggerArguments)
    // The toolchain environment may adjust the command line for running before it is returned.
    environment.prepare(commandLine, CidrToolEnvironment.PrepareFor.RUN)
    return commandLine
  }

  @Throws(ExecutionException::class)
  override fun getCommunicationMethod() = getCommunicationMethod(settings)

  @NlsSafe
  fun getUiException(jsonParsingError: ExecutionException, requestType: DapRequestType): String {
    val request = when (requestType) {
      DapRequestType.LAUNCH -> CidrDapBundle.message("debugProfile.error.invalid.dap.parameters.launch")
      DapRequestType.ATTACH -> CidrDapBundle.message("debugProfile.error.invalid.dap.parameters.attach")
    }
    // When the parsing error has a message, it is appended as detail. Otherwise a generic text
    // naming the request is used.
    return jsonParsingError.message
             ?.let { CidrDapBundle.message("debugProfile.error.invalid.dap.parameters.details", request, it) }
           ?: CidrDapBundle.message("debugProfile.error.invalid.dap.parameters", request)
  }

  @Throws(ExecutionException::class)
  private fun getCommunicationMethod(settings: DapDebugProfileState): DapCommunicationMethod = when (settings.communication) {
    CommunicationKind.STDIO -> DapCommunicationMethod.Stdio
    CommunicationKind.TCP -> {
      val port = settings.port
      // The emptiness check runs before trimming, so a port of "  " passes it and is then rejected
      // as invalid by toIntOrNull. A port of " 4711 " trims to 4711 and is accepted if it lies in
      // DAP_DEBUGGER_PORT_RANGE.
      if (port.isNullOrEmpty()) throw ExecutionException(CidrDapBundle.message("debugProfile.error.tcp.port.is.missing"))
      val portInt = port.trim().toIntOrNull() ?: throw ExecutionException(CidrDapBundle.message("debugProfile.error.invalid.tcp.port", port))
      if (portInt !in DAP_DEBUGGER_PORT_RANGE) {
        throw ExecutionException(CidrDapBundle.message("debugProfile.error.tcp.port.is.out.of.range", portInt))
      }
      DapCommunicationMethod.Tcp(portInt)
    }
  }

  /**
   * Returns null for stdio, which leaves myTcpPort unset for macro expansion.
   */
  fun getPort(comm: DapCommunicationMethod): Int? = (comm as? DapCommunicationMethod.Tcp)?.port
}
