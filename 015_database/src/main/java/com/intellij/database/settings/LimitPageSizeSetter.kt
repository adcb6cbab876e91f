package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter reference for setLimitPageSize, arity 1; the Boolean is passed through unchanged, so
 * toggling here changes the stored setting immediately.
 */
internal class LimitPageSizeSetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p1: Boolean) = ((receiver) as DatabaseSettings).setLimitPageSize(p1)
}
