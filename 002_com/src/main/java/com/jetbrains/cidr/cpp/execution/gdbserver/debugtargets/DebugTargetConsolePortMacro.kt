package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.CLionExecutionBundle

class DebugTargetConsolePortMacro : AbstractDebugTargetMacro() {
  override val name: String
    get() = "GDBServerConsolePort"

  val description: String
    get() = CLionExecutionBundle.message("debug.targets.macros.console.port.description")

  /**
   * Expands to the console port only with the console enabled; otherwise null.
   */
  override fun expand(params: DebugTargetParameters): String? {
    val i = params.consolePort.toString()
    return if (params.isConsoleEnabled) i else null
  }
}
