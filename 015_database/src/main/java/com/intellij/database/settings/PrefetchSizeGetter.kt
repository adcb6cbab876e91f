package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter reference for prefetchSize; reads the live value on every invoke rather than caching it
 * at construction.
 */
internal class PrefetchSizeGetter(private val receiver: Any?) : () -> Int {
  override fun invoke() = ((receiver) as DatabaseSettings).prefetchSize
}
