/*
 * Singleton reflective reference to MappingData's inconvertibleAsNull flag; the descriptor names a
 * JVM getter that returns boolean.
 */
package com.intellij.database.dbimport.editor.data

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to MappingData.inconvertibleAsNull
internal object MappingDataInconvertibleAsNullReference : MutablePropertyReference1Impl(
  MappingData::class.java, "inconvertibleAsNull", "getInconvertibleAsNull()Z", 0
) {
  override fun get(receiver: Any?): Any? {
    return (receiver as MappingData).inconvertibleAsNull
  }

  /**
   * A null or non-Boolean value fails the cast.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as MappingData).inconvertibleAsNull = value as Boolean
  }
}
