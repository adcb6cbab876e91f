/*
 * Defines the data keys the macros read, groups the macros into launch and attach sets, and
 * expands macro references in a string. expandDapMacros first builds a data context from the
 * optional command line, pid and port. MacroManager then replaces each occurrence using the
 * launch, attach and port macros together. Any value left null leaves the matching macros with
 * nothing to read.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ide.macro.MacroManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.impl.SimpleDataContext

val DAP_INFERIOR_COMMAND_LINE_KEY: DataKey<GeneralCommandLine> = DataKey.create<GeneralCommandLine>("clion.dap.debugger.inferiorCmd")
val DAP_INFERIOR_PID_KEY: DataKey<Int> = DataKey.create<Int>("clion.dap.debugger.inferiorPid")
val DAP_DEBUGGER_PORT_KEY: DataKey<Int> = DataKey.create<Int>("clion.dap.debugger.port")

val DAP_LAUNCH_MACROS: List<CLionDapDebuggerMacro> = listOf(
  CidrDapExecutableMacro(),
  CidrDapWorkingDirMacro(),
  CidrDapArgumentsMacro(),
  CidrDapEnvironmentMacro(),
  CidrDapEnvironmentArrayMacro()
)

val DAP_ATTACH_MACROS: List<CLionDapDebuggerMacro> = listOf(
  CidrDapPidMacro()
)

fun expandDapMacros(s: String, inferiorCmd: GeneralCommandLine? = null, pid: Int? = null, port: Int? = null): String {
  val context = createDapMacroDataContext(inferiorCmd, pid, port)
  // The port macro belongs to neither list, so it is added to the combined list separately.
  return MacroManager.expandMacros(s, DAP_LAUNCH_MACROS + DAP_ATTACH_MACROS + CidrDapDebuggerPortMacro()) { macro, occurence ->
    macro.expandOccurence(context, occurence)
  }
}

fun createDapMacroDataContext(inferiorCmd: GeneralCommandLine?, pid: Int?, port: Int? = null): DataContext {
  return SimpleDataContext.builder()
    .add(DAP_INFERIOR_COMMAND_LINE_KEY, inferiorCmd)
    .add(DAP_INFERIOR_PID_KEY, pid)
    .add(DAP_DEBUGGER_PORT_KEY, port)
    .build()
}

/**
 * Builds the reference syntax that expansion matches; "Pid" gives $Pid$.
 */
fun macroReference(name: String): String {
  return "$${name}$"
}
