/*
 * Singleton reflective reference to MappingData's columnMappings list, read and written by casting
 * the untyped receiver to MappingData.
 */
package com.intellij.database.dbimport.editor.data

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to MappingData.columnMappings
internal object MappingDataColumnMappingsReference : MutablePropertyReference1Impl(
  MappingData::class.java, "columnMappings", "getColumnMappings()Ljava/util/List;", 0
) {
  override fun get(receiver: Any?): Any? {
    return (receiver as MappingData).columnMappings
  }

  /**
   * The cast checks only that the value is a List; because of erasure, its elements are not
   * checked here.
   */
  @Suppress("UNCHECKED_CAST")
  override fun set(receiver: Any?, value: Any?) {
    (receiver as MappingData).columnMappings = value as List<Nothing>
  }
}
