package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound setter reference for page size, arity 1; writes straight through to the receiver's
 * setPageSize with no range check here.
 */
internal class PageSizeSetter(private val receiver: Any?) : (Int) -> Unit {
  override fun invoke(p1: Int) = ((receiver) as DatabaseSettings).setPageSize(p1)
}
