/*
 * Holds the saved settings of a GDB debug target, each as a delegated property with a default
 * value.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.util.xmlb.annotations.Tag
import com.jetbrains.cidr.cpp.execution.debugger.backend.GdbDebugProfileState
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetRemoteCommand

@Tag("gdb")
open class GdbState : GdbDebugProfileState() {

    var toolchain by string()
    var persistentSession by property(true)

    var gdbRemoteString by string()
    var useCustomConnectionScript by property(false)
    /**
     * The default script puts the remote command's name between literal dollar signs, since ${'$'}
     * escapes them inside the raw string.
     */
    var customConnectionScript by string(
            """
    echo Connecting to target...\n
    ${'$'}${DebugTargetRemoteCommand().name}${'$'}
    echo Connected to target!\n
    """.trimIndent())
    var isLiveWatchesEnabled by property(false)

}
