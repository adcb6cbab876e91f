package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter for isFloatingToolbarCustomizable; reads the live flag through the receiver on each
 * invoke.
 */
internal class FloatingToolbarCustomizableGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke() = ((receiver) as DatabaseSettings).isFloatingToolbarCustomizable
}
