package com.intellij.database.settings

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument setter reference, arity 1, writing the sort-via-ORDER-BY flag to the bound
 * DatabaseSettings.
 */
internal class SortViaOrderBySetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    return (receiver as DatabaseSettings).setSortViaOrderBy(p0)
  }
}
