/*
 * Serializable model of a version-4 presets document: configure presets (reusing the v3 type),
 * build presets and include paths, each defaulting to empty when absent; accept feeds the presets
 * to a visitor.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.SchemaVisitor
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.ConfigurePreset
import kotlinx.serialization.Serializable

@Serializable
public data class Schema(
  val configurePresets: List<ConfigurePreset> = emptyList(),
  val buildPresets: List<BuildPreset> = emptyList(),
  val include: List<String> = emptyList()
) {
  /**
   * Visits every configure preset, then every build preset, in list order; include entries are
   * never visited, and the same visitor comes back for chaining.
   */
  internal fun accept(visitor: SchemaVisitor): SchemaVisitor =
                  visitor.apply {
                    configurePresets.forEach { visitConfigurePreset(it) }
                    buildPresets.forEach { visitBuildPreset(it) }
                  }
}
