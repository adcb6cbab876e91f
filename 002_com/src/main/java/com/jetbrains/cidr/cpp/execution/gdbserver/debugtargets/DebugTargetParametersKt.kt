/*
 * Copies settings from src to dst by writing src into a temporary root and reading that root's
 * first child into dst.
 */
@file:JvmName("DebugTargetParametersKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import org.jdom.Element

fun <T : DebugTargetParameters> copyDebugTargetParameters(dst: T, src: T) {
  val elem = Element("root")
  src.writeExternal(elem)
  dst.readExternal(elem.children[0])
}
