package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter for isLoadSlowDocumentation despite the ShowFirst class name; the name and descriptor
 * strings must match the real accessor for reflection.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelShowFirstClosure1x1x5x1(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "isLoadSlowDocumentation", "isLoadSlowDocumentation()Z", 0), () -> Boolean {
  override fun invoke() = ((receiver) as DatabaseSettings).isLoadSlowDocumentation
}
