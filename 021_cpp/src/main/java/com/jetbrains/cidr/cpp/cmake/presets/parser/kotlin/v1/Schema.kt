/*
 * Deserialized root that holds configure presets, empty when absent; accept passes each preset to
 * a SchemaVisitor in list order.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v1

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.SchemaVisitor
import kotlinx.serialization.Serializable

@Serializable
internal data class Schema(
  val configurePresets: List<ConfigurePreset> = emptyList(),
) {
  /**
   * Returns the same visitor that was passed in, so a call can be chained.
   */
  internal fun accept(visitor: SchemaVisitor): SchemaVisitor {
    for (it in configurePresets) {
      visitor.visitConfigurePreset(it)
    }
    return visitor
  }
}
