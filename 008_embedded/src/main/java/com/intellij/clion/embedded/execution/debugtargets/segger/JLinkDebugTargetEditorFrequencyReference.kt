/*
 * Exposes the frequency of a bound JLinkDebugTargetParameters receiver as a mutable property
 * reference that generic code can get and set.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class JLinkDebugTargetEditorFrequencyReference(instance: Any?) : MutablePropertyReference0Impl(
        instance, JLinkDebugTargetParameters::class.java, "frequency", "getFrequency()Ljava/lang/String;", 0) {
    override fun get(): Any? = (receiver as JLinkDebugTargetParameters).frequency

    /**
     * A value that is not a String throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as JLinkDebugTargetParameters).frequency = value as String
    }
}
