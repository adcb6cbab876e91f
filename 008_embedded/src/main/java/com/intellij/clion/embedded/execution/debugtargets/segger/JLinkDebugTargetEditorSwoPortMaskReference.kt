/*
 * Gives untyped read and write access to the SWO port mask, an unsigned UInt, of a
 * JLinkDebugTargetParameters receiver.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import kotlin.UInt
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound mutable property reference to JLinkDebugTargetParameters.swoPortMask
internal class JLinkDebugTargetEditorSwoPortMaskReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, JLinkDebugTargetParameters::class.java, "swoPortMask", "getSwoPortMask-pVg5ArA()I", 0) {
  override fun get(): Any? {
    return (receiver as JLinkDebugTargetParameters).swoPortMask
  }

  /**
   * Only a UInt is accepted; a plain Int or Long is not converted and makes the cast throw.
   */
  override fun set(value: Any?) {
    (receiver as JLinkDebugTargetParameters).swoPortMask = (value as UInt)
  }
}
