package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter reference for prefetchSize, arity 1; any Int, including zero or negative, is forwarded
 * without validation here.
 */
internal class PrefetchSizeSetter(private val receiver: Any?) : (Int) -> Unit {
  override fun invoke(p1: Int) = ((receiver) as DatabaseSettings).setPrefetchSize(p1)
}
