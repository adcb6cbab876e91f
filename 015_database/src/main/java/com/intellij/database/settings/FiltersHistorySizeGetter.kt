package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter reference for filtersHistorySize; the "I" descriptor marks a primitive int, so a nullable
 * value is never returned.
 */
internal class FiltersHistorySizeGetter(private val receiver: Any?) : () -> Int {
  override fun invoke() = ((receiver) as DatabaseSettings).filtersHistorySize
}
