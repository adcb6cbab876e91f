/*
 * Gives untyped read and write access to the SWO frequency of a JLinkDebugTargetParameters
 * receiver.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound mutable property reference to JLinkDebugTargetParameters.swoFreq
internal class JLinkDebugTargetEditorSwoFreqReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, JLinkDebugTargetParameters::class.java, "swoFreq", "getSwoFreq()I", 0) {
  override fun get(): Any? {
    return (receiver as JLinkDebugTargetParameters).swoFreq
  }

  /**
   * Narrows any Number with toInt, so a Float 4000000.0 is stored as 4000000 and fractions are
   * dropped.
   */
  override fun set(value: Any?) {
    (receiver as JLinkDebugTargetParameters).swoFreq = (value as Number).toInt()
  }
}
