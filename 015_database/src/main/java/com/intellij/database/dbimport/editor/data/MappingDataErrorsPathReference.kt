/*
 * Singleton reflective reference to MappingData's errorsPath; the descriptor names a getter that
 * returns String.
 */
package com.intellij.database.dbimport.editor.data

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to MappingData.errorsPath
internal object MappingDataErrorsPathReference : MutablePropertyReference1Impl(
  MappingData::class.java, "errorsPath", "getErrorsPath()Ljava/lang/String;", 0
) {
  override fun get(receiver: Any?): Any? {
    return (receiver as MappingData).errorsPath
  }

  /**
   * The cast to non-null String throws on null, so this setter cannot clear the path.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as MappingData).errorsPath = value as String
  }
}
