/*
 * Adds a GDB server port, default 4444, to GdbState, serialized under a "gdb" element.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.debugtargets.generic.GdbState
import com.intellij.util.xmlb.annotations.Tag

@Tag("gdb")
class JLinkGdbState : GdbState() {
  var gdbServerPort by property(4444)
}
