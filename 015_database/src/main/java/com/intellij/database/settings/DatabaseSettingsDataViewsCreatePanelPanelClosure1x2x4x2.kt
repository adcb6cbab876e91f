package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter for setFloatingToolbarCustomizable, arity 1; the flag is stored on the receiver
 * immediately.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x2x4x2(receiver0: Any?) : FunctionReferenceImpl(1, receiver0, DatabaseSettings::class.java, "setFloatingToolbarCustomizable", "setFloatingToolbarCustomizable(Z)V", 0), (Boolean) -> Unit {
  override fun invoke(p1: Boolean) = ((receiver) as DatabaseSettings).setFloatingToolbarCustomizable(p1)
}
