/*
 * Supplies the macro named GDBTargetCommand, which builds the GDB target command from the
 * connection mode and remote string.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.CLionExecutionBundle

class DebugTargetRemoteCommand : AbstractDebugTargetMacro() {
    override fun getName(): String = "GDBTargetCommand"
    override fun getDescription(): String = CLionExecutionBundle.message("debug.targets.macros.remote.command.description")
    /**
     * For example, extended mode with remote string host:1234 gives "target extended-remote
     * host:1234"; otherwise the result is "target remote host:1234".
     */
    override fun expand(params: DebugTargetParameters): String? {
        return "target ${if (params.gdbConnectionExtendedMode) "extended-remote" else "remote"} ${params.gdbRemoteString}"
    }
}
