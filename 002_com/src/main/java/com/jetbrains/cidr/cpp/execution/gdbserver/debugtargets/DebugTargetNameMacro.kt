/*
 * Supplies the macro named DebugServerName, which expands to the name of the given debug target
 * parameters.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.CLionExecutionBundle

class DebugTargetNameMacro : AbstractDebugTargetMacro() {
    override fun getName(): String = "DebugServerName"
    override fun getDescription(): String = CLionExecutionBundle.message("debug.targets.macros.current.name.description")
    /**
     * Returns the mutable name field, which is empty until set.
     */
    override fun expand(params: DebugTargetParameters): String? {
        return params.name
    }
}
