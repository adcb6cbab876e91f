package com.jetbrains.cidr.execution.debugger.backend

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.KillableProcessHandler
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.Installer
import com.jetbrains.cidr.execution.TrivialInstaller

/**
 * How to start the debugger driver of a debug session: the driver, the process handler of the debugger, and the
 * installer that puts the debugged program in place.
 */
abstract class DebuggerDriverConfiguration {
  /** The debugger's name as the session shows it. */
  abstract fun getDriverName(): String

  @Throws(ExecutionException::class)
  abstract fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): DebuggerDriver

  /** Starts the debugger's command line. */
  @Throws(ExecutionException::class)
  open fun createDebugProcessHandler(commandLine: GeneralCommandLine): BaseProcessHandler<*> = KillableProcessHandler(commandLine)

  /** The installer of the program the command line runs: here it runs where it is. */
  open fun createInstaller(commandLine: GeneralCommandLine): Installer = TrivialInstaller(commandLine)

  /** A path here as a path of the debugger's machine. */
  open fun convertToEnvPath(localPath: String?): String? = localPath

  /** Whether instruction breakpoints move to the start of their instruction. */
  open fun enableInstructionBreakpointAdjustment(): Boolean = false
}
