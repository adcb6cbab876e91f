package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for UUID detection in binary columns, bound to a DatabaseSettings
 * receiver.
 */
internal class DetectUUIDInBinaryColumnsGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isDetectUUIDInBinaryColumns()
  }
}
