/*
 * Holds the configure and build preset lists, each empty when absent, and replays them to a
 * SchemaVisitor, returning that visitor.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.SchemaVisitor
import kotlinx.serialization.Serializable

@Serializable
data class Schema(
    val configurePresets: List<ConfigurePreset> = emptyList(),
    val buildPresets: List<BuildPreset> = emptyList()
) {
    /**
     * Internal Visitor accessor
     */
    internal fun accept(visitor: SchemaVisitor) = visitor.apply {
        // Every configure preset is visited before any build preset.
        configurePresets.forEach(this::visitConfigurePreset)
        buildPresets.forEach(this::visitBuildPreset)
    }
}
