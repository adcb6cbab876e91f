package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for table sorting, bound to a DatabaseSettings receiver.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x4x2x1(receiver0: Any?) : FunctionReferenceImpl(0, receiver0, DatabaseSettings::class.java, "isSortTables", "isSortTables()Z", 0), () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isSortTables()
  }
}
