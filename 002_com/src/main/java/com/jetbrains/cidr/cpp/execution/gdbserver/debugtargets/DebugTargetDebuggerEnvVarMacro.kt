/*
 * Expands the GDBEnvVar macro to the value of one named variable from the debugger environment of
 * the target parameters.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.CLionExecutionBundle

class DebugTargetDebuggerEnvVarMacro : DebugTargetEnvVarMacro() {
  override fun getName(): String {
    return "GDBEnvVar"
  }

  override fun getDescription(): String {
    return CLionExecutionBundle.message("debug.targets.macros.gdb.envvar.description")
  }

  override fun expand(params: DebugTargetParameters, envVar: String): String? {
    // A name missing from the resulting map yields null.
    val envVars = extendEnvVars(params.debuggerEnvVars, params.isDebuggerEnvPassParent)
    return envVars[envVar]
  }
}
