package com.intellij.database.settings

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument setter reference, arity 1, writing the edit-array-as-text flag to the bound
 * DatabaseSettings.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x3x8x2(receiver0: Any?) : FunctionReferenceImpl(1, receiver0, DatabaseSettings::class.java, "setEditArrayAsText", "setEditArrayAsText(Z)V", 0), (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    return (receiver as DatabaseSettings).setEditArrayAsText(p0)
  }
}
