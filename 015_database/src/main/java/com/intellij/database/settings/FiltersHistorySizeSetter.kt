package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter reference for filtersHistorySize; forwards the value unchecked, so any bounds must be
 * enforced by DatabaseSettings or the caller.
 */
internal class FiltersHistorySizeSetter(private val receiver: Any?) : (Int) -> Unit {
  override fun invoke(p1: Int) = ((receiver) as DatabaseSettings).setFiltersHistorySize(p1)
}
