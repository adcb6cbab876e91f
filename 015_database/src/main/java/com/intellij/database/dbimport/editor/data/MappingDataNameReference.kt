/*
 * Singleton function reference that returns a MappingData's name.
 */
package com.intellij.database.dbimport.editor.data

import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to MappingData.getName
internal object MappingDataNameReference : FunctionReferenceImpl(
  1, MappingData::class.java, "getName", "getName()Ljava/lang/String;", 0
), (MappingData) -> String {
  /**
   * The arity of 1 passed to the constructor matches this single MappingData parameter.
   */
  override fun invoke(p0: MappingData): String {
    return p0.name
  }
}
