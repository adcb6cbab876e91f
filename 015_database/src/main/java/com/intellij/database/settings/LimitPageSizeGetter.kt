package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter reference for isLimitPageSize, arity 0; the receiver is cast on every call, so a
 * non-DatabaseSettings receiver fails only at invoke.
 */
internal class LimitPageSizeGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke() = ((receiver) as DatabaseSettings).isLimitPageSize
}
