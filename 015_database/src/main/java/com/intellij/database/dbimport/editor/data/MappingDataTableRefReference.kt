/*
 * Singleton reflective reference to MappingData's tableRef; the descriptor names a getter that
 * returns BasicReference.
 */
package com.intellij.database.dbimport.editor.data

import com.intellij.database.model.properties.BasicReference
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to MappingData.tableRef
internal object MappingDataTableRefReference : MutablePropertyReference1Impl(
  MappingData::class.java, "tableRef", "getTableRef()Lcom/intellij/database/model/properties/BasicReference;", 0
) {
  override fun get(receiver: Any?): Any? {
    return (receiver as MappingData).tableRef
  }

  /**
   * The cast to non-null BasicReference throws on null, so this setter cannot clear the reference.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as MappingData).tableRef = value as BasicReference
  }
}
