package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v2

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.SchemaVisitor
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v1.ConfigurePreset
import kotlinx.serialization.Serializable

/**
 * **V2**
 *
 * @property configurePresets The list of configure presets.
 * @property buildPresets The list of build presets.
 */
@Serializable
data class Schema(
    val configurePresets: List<ConfigurePreset> = emptyList(),
    val buildPresets: List<BuildPreset> = emptyList(),
) {
    /**
     * Used to visit the Schema with the specified [visitor].
     */
    internal fun accept(visitor: SchemaVisitor): SchemaVisitor {
        // Configure presets are visited before build presets, each list in its own order; an empty
        // list, the default when the key is absent, visits nothing.
        configurePresets.forEach { visitor.visitConfigurePreset(it) }
        buildPresets.forEach { visitor.visitBuildPreset(it) }
        // The same visitor is returned so the caller can read what it collected.
        return visitor
    }
}
