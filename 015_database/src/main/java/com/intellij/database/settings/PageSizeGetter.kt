package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound getter reference to DatabaseSettings.pageSize; the receiver must be a DatabaseSettings or
 * invoke throws ClassCastException.
 */
internal class PageSizeGetter(private val receiver: Any?) : () -> Int {
  override fun invoke() = ((receiver) as DatabaseSettings).pageSize
}
