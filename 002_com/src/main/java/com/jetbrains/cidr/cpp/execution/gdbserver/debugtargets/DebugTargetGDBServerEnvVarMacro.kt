/*
 * Looks up the macro's single argument in the environment built from the parameters' GDB server
 * variables and pass-parent flag, giving null when that name is absent.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.CLionExecutionBundle

class DebugTargetGDBServerEnvVarMacro : DebugTargetEnvVarMacro() {
  override fun getName() = "GDBServerEnvVar"

  override fun getDescription(): String = CLionExecutionBundle.message("debug.targets.macros.server.envvar.description")

  override fun expand(params: DebugTargetParameters, envVar: String): String? =
    extendEnvVars(params.gdbServerEnvVariables, params.isGdbServerEnvPassParent)[envVar]
}
