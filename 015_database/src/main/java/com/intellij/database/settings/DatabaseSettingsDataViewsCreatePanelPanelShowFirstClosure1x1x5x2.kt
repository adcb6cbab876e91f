package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter for setLoadSlowDocumentation despite the ShowFirst class name; the Boolean is forwarded
 * unchanged to the receiver.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelShowFirstClosure1x1x5x2(receiver0: Any?) : FunctionReferenceImpl(1, receiver0, DatabaseSettings::class.java, "setLoadSlowDocumentation", "setLoadSlowDocumentation(Z)V", 0), (Boolean) -> Unit {
  override fun invoke(p1: Boolean) = ((receiver) as DatabaseSettings).setLoadSlowDocumentation(p1)
}
