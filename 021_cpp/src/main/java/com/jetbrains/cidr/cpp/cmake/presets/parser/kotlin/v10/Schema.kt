/*
 * Deserializable root of a presets document whose configure presets, build presets and include
 * paths default to empty lists, and whose presets are fed to a visitor.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v10

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.SchemaVisitor
import kotlinx.serialization.Serializable

@Serializable
data class Schema(
  val configurePresets: List<ConfigurePreset> = emptyList(),
  val buildPresets: List<BuildPreset> = emptyList(),
  val include: List<String> = emptyList()
) {
  /**
   * Visits all configure presets before any build preset, each in list order, skips include, and
   * returns the same visitor so its results can be read.
   */
  internal fun accept(visitor: SchemaVisitor): SchemaVisitor {
    configurePresets.forEach { visitor.visitConfigurePreset(it) }
    buildPresets.forEach { visitor.visitBuildPreset(it) }
    return visitor
  }
}
