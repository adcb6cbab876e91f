package com.jetbrains.cidr.execution

import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration

/**
 * What a debug session needs to start: the configuration of its debugger driver, the installer of the debugged
 * program, and the program's architecture (null for the one of this machine).
 */
abstract class RunParameters {
  abstract val debuggerDriverConfiguration: DebuggerDriverConfiguration

  abstract val installer: Installer

  open val architectureId: String? get() = null
}

/** Run parameters given as they are. */
open class TrivialRunParameters @JvmOverloads constructor(
  override val debuggerDriverConfiguration: DebuggerDriverConfiguration,
  override val installer: Installer,
  override val architectureId: String? = null,
) : RunParameters() {
  @JvmOverloads
  constructor(driverConfiguration: DebuggerDriverConfiguration, commandLine: GeneralCommandLine, architectureId: String? = null)
    : this(driverConfiguration, driverConfiguration.createInstaller(commandLine), architectureId)
}
