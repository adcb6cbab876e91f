/*
 * Supplies the GDBServerWorkingDir macro, which expands to the working directory stored in a debug
 * target's parameters, or null when none is set.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.CLionExecutionBundle

class DebugTargetServerWorkingDirectoryMacro : AbstractDebugTargetMacro() {
  override fun getName(): String = "GDBServerWorkingDir"
  override fun expand(params: DebugTargetParameters): String? = params.gdbServerWorkingDirectory
  override fun getDescription(): String = CLionExecutionBundle.message("debug.targets.macros.server.workdir.description")
}
