/*
 * Supplies the macro named GDBWorkingDir, which expands to the debugger working directory of the
 * given debug target parameters.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.CLionExecutionBundle

class DebugTargetGDBWorkingDirectoryMacro : AbstractDebugTargetMacro() {
    override fun getName(): String = "GDBWorkingDir"
    override fun getDescription(): String = CLionExecutionBundle.message("debug.targets.macros.gdb.workdir.description")
    /**
     * An unset directory yields the default empty string from DebugTargetParameters, not null.
     */
    override fun expand(params: DebugTargetParameters): String? {
        return params.debuggerWorkingDir
    }
}
