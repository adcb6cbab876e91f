package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter reference for previewRows; the receiver is cast on each invoke, with ClassCastException
 * on a wrong type.
 */
internal class PreviewRowsGetter(private val receiver: Any?) : () -> Int {
  override fun invoke() = ((receiver) as DatabaseSettings).previewRows
}
