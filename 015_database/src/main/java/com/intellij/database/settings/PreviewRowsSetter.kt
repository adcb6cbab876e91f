package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter reference for previewRows; the value is written directly, so zero or negative counts are
 * not rejected here.
 */
internal class PreviewRowsSetter(private val receiver: Any?) : (Int) -> Unit {
  override fun invoke(p1: Int) = ((receiver) as DatabaseSettings).setPreviewRows(p1)
}
