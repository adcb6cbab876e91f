/*
 * Wraps an untyped receiver so that generic property code can read and write the console-enabled
 * flag of JLinkDebugTargetParameters.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound mutable property reference to JLinkDebugTargetParameters.isConsoleEnabled
internal class JLinkDebugTargetEditorConsoleEnabledReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, JLinkDebugTargetParameters::class.java, "isConsoleEnabled", "isConsoleEnabled()Z", 0) {
  /**
   * The receiver is cast on each call, so a null or wrongly typed receiver fails only here, not at
   * construction.
   */
  override fun get(): Any? {
    return (receiver as JLinkDebugTargetParameters).isConsoleEnabled
  }

  /**
   * Only a Boolean is accepted; null or any other type makes the cast throw before the flag
   * changes.
   */
  override fun set(value: Any?) {
    (receiver as JLinkDebugTargetParameters).isConsoleEnabled = (value as Boolean)
  }
}
