/*
 * Supplies the macro named GDBServerRemoteTarget, which expands to the raw remote string of the
 * given debug target parameters, without any target command prefix.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.CLionExecutionBundle

class DebugTargetRemoteStringMacro : AbstractDebugTargetMacro() {
    override fun getName(): String = "GDBServerRemoteTarget"
    override fun getDescription(): String = CLionExecutionBundle.message("debug.targets.macros.remote.string.description")
    override fun expand(params: DebugTargetParameters): String? {
        return params.gdbRemoteString
    }
}
