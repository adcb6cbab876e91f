package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound getter reference to DatabaseSettings.pageSize; the receiver must be a DatabaseSettings or
 * invoke throws ClassCastException.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x1x1x1(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "getPageSize", "getPageSize()I", 0), () -> Int {
  override fun invoke() = ((receiver) as DatabaseSettings).pageSize
}
