package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference; the arity 0 passed to FunctionReferenceImpl must match this
 * invoke signature.
 */
internal class DetectTextInBinaryColumnsGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isDetectTextInBinaryColumns()
  }
}
