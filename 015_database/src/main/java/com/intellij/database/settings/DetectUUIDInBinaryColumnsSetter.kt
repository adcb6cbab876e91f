package com.intellij.database.settings

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument setter reference, arity 1, writing UUID detection back to the same bound
 * DatabaseSettings receiver.
 */
internal class DetectUUIDInBinaryColumnsSetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    return (receiver as DatabaseSettings).setDetectUUIDInBinaryColumns(p0)
  }
}
