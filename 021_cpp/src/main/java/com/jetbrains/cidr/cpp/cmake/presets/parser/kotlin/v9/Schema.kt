/*
 * Models a version-9 presets document for kotlinx.serialization; missing lists default to empty,
 * and accept hands the parsed presets to a SchemaVisitor.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v9

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.SchemaVisitor
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4.BuildPreset
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v7.ConfigurePreset
import kotlinx.serialization.Serializable

@Serializable
internal data class Schema(
  val configurePresets: List<ConfigurePreset> = emptyList(),
  val buildPresets: List<BuildPreset> = emptyList(),
  val include: List<String> = emptyList()
) {
  /**
   * Visits every configure preset, then every build preset, in list order, and returns the same
   * visitor so callers can read what it gathered.
   */
  internal fun accept(visitor: SchemaVisitor): SchemaVisitor {
    return visitor.also { visitor ->
      configurePresets.forEach { visitor.visitConfigurePreset(it) }
      buildPresets.forEach { visitor.visitBuildPreset(it) }
    }
  }
}
