package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for sorting via ORDER BY, bound to DatabaseSettings.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x4x1x1(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "isSortViaOrderBy", "isSortViaOrderBy()Z", 0), () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isSortViaOrderBy()
  }
}
