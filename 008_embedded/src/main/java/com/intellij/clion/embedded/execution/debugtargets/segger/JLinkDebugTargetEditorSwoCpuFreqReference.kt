/*
 * Gives untyped read and write access to the SWO CPU frequency of a JLinkDebugTargetParameters
 * receiver.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound mutable property reference to JLinkDebugTargetParameters.swoCpuFreq
internal class JLinkDebugTargetEditorSwoCpuFreqReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, JLinkDebugTargetParameters::class.java, "swoCpuFreq", "getSwoCpuFreq()I", 0) {
  override fun get(): Any? {
    return (receiver as JLinkDebugTargetParameters).swoCpuFreq
  }

  /**
   * Any Number is narrowed with toInt; a Long above Int.MAX_VALUE wraps, so 2147483648 becomes
   * -2147483648.
   */
  override fun set(value: Any?) {
    (receiver as JLinkDebugTargetParameters).swoCpuFreq = (value as Number).toInt()
  }
}
