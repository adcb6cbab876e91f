package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter reference for bytesLimitPerValue, arity 1; passes the Int through unchanged without
 * clamping or checks.
 */
internal class BytesLimitPerValueSetter(private val receiver: Any?) : (Int) -> Unit {
  override fun invoke(p1: Int) = ((receiver) as DatabaseSettings).setBytesLimitPerValue(p1)
}
