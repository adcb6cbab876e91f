package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter reference for bytesLimitPerValue; reads through the receiver each time, so later changes
 * to the settings object are seen.
 */
internal class BytesLimitPerValueGetter(private val receiver: Any?) : () -> Int {
  override fun invoke() = ((receiver) as DatabaseSettings).bytesLimitPerValue
}
