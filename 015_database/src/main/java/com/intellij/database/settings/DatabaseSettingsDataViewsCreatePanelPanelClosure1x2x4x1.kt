package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter for isFloatingToolbarCustomizable; reads the live flag through the receiver on each
 * invoke.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x2x4x1(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "isFloatingToolbarCustomizable", "isFloatingToolbarCustomizable()Z", 0), () -> Boolean {
  override fun invoke() = ((receiver) as DatabaseSettings).isFloatingToolbarCustomizable
}
