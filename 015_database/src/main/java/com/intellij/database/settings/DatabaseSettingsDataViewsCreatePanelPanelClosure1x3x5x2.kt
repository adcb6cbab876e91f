package com.intellij.database.settings

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument setter reference, arity 1, that writes the local filter default to the bound
 * DatabaseSettings.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x3x5x2(receiver0: Any?) : FunctionReferenceImpl(1, receiver0, DatabaseSettings::class.java, "setEnableLocalFilterByDefault", "setEnableLocalFilterByDefault(Z)V", 0), (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    return (receiver as DatabaseSettings).setEnableLocalFilterByDefault(p0)
  }
}
