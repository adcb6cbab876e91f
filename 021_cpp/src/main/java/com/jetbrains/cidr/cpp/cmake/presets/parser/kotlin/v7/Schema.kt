/*
 * Holds parsed configure presets, build presets and include paths, each empty when absent, and
 * passes the presets to a visitor.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v7

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.SchemaVisitor
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4.BuildPreset
import kotlinx.serialization.Serializable

@Serializable
data class Schema(
  val configurePresets: List<ConfigurePreset> = listOf(),
  val buildPresets: List<BuildPreset> = listOf(),
  val include: List<String> = listOf(),
) {
  /**
   * Visits configure presets before build presets, skips include, and returns the same visitor.
   */
  internal fun accept(visitor: SchemaVisitor): SchemaVisitor {
    configurePresets.forEach { visitor.visitConfigurePreset(it) }
    buildPresets.forEach { visitor.visitBuildPreset(it) }

    return visitor
  }
}
