/*
 * Exposes the interface type of a bound JLinkDebugTargetParameters receiver as a mutable property
 * reference; its getter signature names the nested TransportInterface type.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions.Companion.TransportInterface
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class JLinkDebugTargetEditorInterfaceTypeReference(instance: Any?) : MutablePropertyReference0Impl(
        instance, JLinkDebugTargetParameters::class.java, "interfaceType", "getInterfaceType()Lcom/intellij/clion/embedded/execution/wizard/GdbWizardOptions\$Companion\$TransportInterface;", 0) {
    override fun get(): Any? = (receiver as JLinkDebugTargetParameters).interfaceType

    /**
     * The value must be a TransportInterface; anything else throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as JLinkDebugTargetParameters).interfaceType = value as TransportInterface
    }
}
