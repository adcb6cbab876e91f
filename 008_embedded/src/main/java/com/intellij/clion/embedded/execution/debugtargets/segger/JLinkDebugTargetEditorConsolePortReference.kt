/*
 * Lets generic property code read and write the console port of a JLinkDebugTargetParameters
 * receiver.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound mutable property reference to JLinkDebugTargetParameters.consolePort
internal class JLinkDebugTargetEditorConsolePortReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, JLinkDebugTargetParameters::class.java, "consolePort", "getConsolePort()I", 0) {
  override fun get(): Any? {
    return (receiver as JLinkDebugTargetParameters).consolePort
  }

  /**
   * Any Number is narrowed with toInt, so a Long 70000 stays 70000 but a Double 2333.9 becomes
   * 2333.
   */
  override fun set(value: Any?) {
    (receiver as JLinkDebugTargetParameters).consolePort = (value as Number).toInt()
  }
}
