/*
 * The GDBServerConsolePort macro expands to the console port converted with toString, and to null
 * while the console is disabled.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.CLionExecutionBundle

class DebugTargetConsolePortMacro : AbstractDebugTargetMacro() {
  override fun getName(): String = "GDBServerConsolePort"

  override fun getDescription(): String = CLionExecutionBundle.message("debug.targets.macros.console.port.description")

  override fun expand(params: DebugTargetParameters): String? {
    val i = params.consolePort.toString()
    return if (params.isConsoleEnabled) i else null
  }
}
