package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter reference for filtersHistorySize; forwards the value unchecked, so any bounds must be
 * enforced by DatabaseSettings or the caller.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x1x3x2(receiver0: Any?) : FunctionReferenceImpl(1, receiver0, DatabaseSettings::class.java, "setFiltersHistorySize", "setFiltersHistorySize(I)V", 0), (Int) -> Unit {
  override fun invoke(p1: Int) = ((receiver) as DatabaseSettings).setFiltersHistorySize(p1)
}
