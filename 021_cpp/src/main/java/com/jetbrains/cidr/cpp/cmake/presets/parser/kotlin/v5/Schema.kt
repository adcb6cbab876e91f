/*
 * Models a presets document as serializable lists and replays its presets into a SchemaVisitor.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v5

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.SchemaVisitor
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.ConfigurePreset
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4.BuildPreset
import kotlinx.serialization.Serializable

/**
 * Each list defaults to empty, so missing keys still deserialize.
 */
@Serializable
internal data class Schema(
    val configurePresets: List<ConfigurePreset> = emptyList(),
    val buildPresets: List<BuildPreset> = emptyList(),
    val include: List<String> = emptyList()
) {
    /**
     * Visits configure presets before build presets, in list order, skips include, and returns the
     * same visitor.
     */
    internal fun accept(visitor: SchemaVisitor): SchemaVisitor = visitor.apply {
        configurePresets.forEach {
            visitConfigurePreset(it)
        }
        buildPresets.forEach {
            visitBuildPreset(it)
        }
    }
}
