package com.jetbrains.cidr.execution.debugger.backend.dap

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration

/**
 * Starts a debug adapter (a program speaking the debug adapter protocol) for a debug session: its command line, how to
 * talk to it, and the arguments of its launch and attach requests.
 */
abstract class DapDriverConfiguration(
  val project: Project,
  val driverId: String,
  val isElevated: Boolean,
  val isEmulateTerminal: Boolean,
  val requestType: DapRequestType,
  val launchesInferiorItself: Boolean,
  val supportsAttachByPid: Boolean,
) : DebuggerDriverConfiguration() {
  /** The arguments of the launch request that starts the program of [inferiorCmd]. */
  @Throws(ExecutionException::class)
  abstract fun getDapLaunchOptions(inferiorCmd: GeneralCommandLine): Map<String, Any?>

  /** The arguments of the attach request for the running process [pid]. */
  @Throws(ExecutionException::class)
  abstract fun getDapAttachOptions(pid: Int): Map<String, Any?>

  /** The arguments of the attach request for the program of [inferiorCmd]. */
  @Throws(ExecutionException::class)
  abstract fun getDapAttachOptions(inferiorCmd: GeneralCommandLine): Map<String, Any?>

  /** The command line that starts the debug adapter. */
  @Throws(ExecutionException::class)
  abstract fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine

  @Throws(ExecutionException::class)
  abstract fun getCommunicationMethod(): DapCommunicationMethod

  override fun getDriverName(): String = driverId

  @Throws(ExecutionException::class)
  override fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): DebuggerDriver =
    DapDriver(handler, this, architectureType)
}
