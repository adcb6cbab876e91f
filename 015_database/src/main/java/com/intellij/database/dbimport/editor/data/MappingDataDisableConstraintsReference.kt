/*
 * Singleton reflective reference to MappingData's disableConstraints flag; the descriptor names a
 * JVM getter that returns boolean.
 */
package com.intellij.database.dbimport.editor.data

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to MappingData.disableConstraints
internal object MappingDataDisableConstraintsReference : MutablePropertyReference1Impl(
  MappingData::class.java, "disableConstraints", "getDisableConstraints()Z", 0
) {
  override fun get(receiver: Any?): Any? {
    return (receiver as MappingData).disableConstraints
  }

  /**
   * A null or non-Boolean value fails the cast.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as MappingData).disableConstraints = value as Boolean
  }
}
