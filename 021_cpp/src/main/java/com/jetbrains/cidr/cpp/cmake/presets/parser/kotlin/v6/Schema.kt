/*
 * Holds the configure presets, build presets and include paths parsed from a presets document,
 * each empty when absent, and passes the presets to a SchemaVisitor.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v6

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.SchemaVisitor
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.ConfigurePreset
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4.BuildPreset
import kotlinx.serialization.Serializable

@Serializable
data class Schema(
  val configurePresets: List<ConfigurePreset> = emptyList(),
  val buildPresets: List<BuildPreset> = emptyList(),
  val include: List<String> = emptyList(),
) {
  /**
   * Visits all configure presets before any build preset, skips include, and returns the visitor
   * it was given.
   */
  internal fun accept(visitor: SchemaVisitor): SchemaVisitor {
    configurePresets.forEach(visitor::visitConfigurePreset)
    buildPresets.forEach(visitor::visitBuildPreset)
    return visitor
  }
}
