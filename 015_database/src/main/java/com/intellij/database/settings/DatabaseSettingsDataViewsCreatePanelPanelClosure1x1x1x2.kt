package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound setter reference for page size, arity 1; writes straight through to the receiver's
 * setPageSize with no range check here.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x1x1x2(receiver0: Any?) : FunctionReferenceImpl(1, receiver0, DatabaseSettings::class.java, "setPageSize", "setPageSize(I)V", 0), (Int) -> Unit {
  override fun invoke(p1: Int) = ((receiver) as DatabaseSettings).setPageSize(p1)
}
