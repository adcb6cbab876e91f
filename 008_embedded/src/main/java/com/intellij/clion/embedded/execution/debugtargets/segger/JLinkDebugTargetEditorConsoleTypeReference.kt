/*
 * Exposes the console type of a JLinkDebugTargetParameters receiver through the untyped get and
 * set of a mutable property reference.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound mutable property reference to JLinkDebugTargetParameters.consoleType
internal class JLinkDebugTargetEditorConsoleTypeReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, JLinkDebugTargetParameters::class.java, "consoleType",
                                                                                   "getConsoleType()Lcom/jetbrains/cidr/cpp/execution/gdbserver/debugtargets/DebugTargetParameters\$Console;", 0) {
  /**
   * Returns the current DebugTargetParameters.Console value as is, casting the receiver again on
   * every call.
   */
  override fun get(): Any? {
    return (receiver as JLinkDebugTargetParameters).consoleType
  }

  /**
   * Only a DebugTargetParameters.Console is accepted and no conversion is tried, so null or any
   * other type throws.
   */
  override fun set(value: Any?) {
    (receiver as JLinkDebugTargetParameters).consoleType = (value as DebugTargetParameters.Console)
  }
}
