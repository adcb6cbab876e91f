/*
 * Models a version 8 CMake presets document for kotlinx.serialization, where each list defaults to
 * empty when absent, and lets a SchemaVisitor walk it.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v8

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.SchemaVisitor
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4.BuildPreset
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v7.ConfigurePreset
import kotlinx.serialization.Serializable

/**
 * [CMake Preset] v8
 */
@Serializable
data class Schema(
    val configurePresets: List<ConfigurePreset> = emptyList(),
    val buildPresets: List<BuildPreset> = emptyList(),
    val include: List<String> = emptyList(),
) {
    internal fun accept(visitor: SchemaVisitor): SchemaVisitor {
        // Visits configure presets before build presets, each in list order; include paths are
        // never passed to the visitor, and the same visitor is returned so its gathered results
        // can be read.
        configurePresets.forEach(visitor::visitConfigurePreset)
        buildPresets.forEach(visitor::visitBuildPreset)
        return visitor
    }
}
