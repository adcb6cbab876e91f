package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for sorting via ORDER BY, bound to DatabaseSettings.
 */
internal class SortViaOrderByGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isSortViaOrderBy()
  }
}
