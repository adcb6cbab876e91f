/*
 * Top-level J-Link profile state that combines the server, device and GDB sections. With
 * surroundWithTag = false, each section's own tag ("server", "device", "gdb") is written directly
 * inside this state's element. getGdbState exposes the gdb section, and asDebugTargetParameters
 * wraps this whole state in JLinkDebugTargetParametersFromDebugProfile.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.debugtargets.GdbClientState
import com.intellij.clion.embedded.execution.debugtargets.generic.GdbState
import com.intellij.util.xmlb.annotations.Property

class JLinkState : GdbClientState() {
  @get:Property(surroundWithTag = false)
  var server: JLinkServerState by property(JLinkServerState())

  @get:Property(surroundWithTag = false)
  var device: JLinkDeviceState by property(JLinkDeviceState())

  @get:Property(surroundWithTag = false)
  var gdb: JLinkGdbState by property(JLinkGdbState())

  override fun getGdbState(): GdbState {
    return gdb
  }

  override fun asDebugTargetParameters(): JLinkDebugTargetParameters {
    return JLinkDebugTargetParametersFromDebugProfile(this)
  }
}
