package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter for setFloatingToolbarCustomizable, arity 1; the flag is stored on the receiver
 * immediately.
 */
internal class FloatingToolbarCustomizableSetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p1: Boolean) = ((receiver) as DatabaseSettings).setFloatingToolbarCustomizable(p1)
}
