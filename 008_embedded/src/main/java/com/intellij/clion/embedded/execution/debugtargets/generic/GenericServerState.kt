/*
 * Holds a generic GDB server profile's persisted settings as three nested states: server, device
 * and gdb client. Each is serialized without its own wrapping tag. The gdb part doubles as the
 * GdbClientState's GDB state, and asDebugTargetParameters wraps this object in a parameters view.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.execution.debugtargets.GdbClientState
import com.intellij.util.xmlb.annotations.Property

class GenericServerState : GdbClientState() {
    @get:Property(surroundWithTag = false)
    var server: GdbServerState by property(GdbServerState())

    @get:Property(surroundWithTag = false)
    var device: DeviceState by property(DeviceState())

    @get:Property(surroundWithTag = false)
    var gdb: GdbState by property(GdbState())

    override fun getGdbState(): GdbState = gdb

    override fun asDebugTargetParameters(): GenericDebugTargetParameters =
        GenericDebugTargetParametersFromDebugProfile(this)
}
