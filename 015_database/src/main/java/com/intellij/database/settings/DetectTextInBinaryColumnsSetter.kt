package com.intellij.database.settings

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument setter reference, so arity is 1; pairs with the matching
 * isDetectTextInBinaryColumns getter reference.
 */
internal class DetectTextInBinaryColumnsSetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    return (receiver as DatabaseSettings).setDetectTextInBinaryColumns(p0)
  }
}
