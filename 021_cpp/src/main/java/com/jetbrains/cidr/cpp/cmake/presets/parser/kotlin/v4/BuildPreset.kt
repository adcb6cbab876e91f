/*
 * Holds one build preset as decoded by kotlinx.serialization, with inherits and condition read
 * through the custom deserializers StringOrStringListDeserializer and ConditionDeserializer rather
 * than the default ones.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrStringListDeserializer
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.Condition
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.ConditionDeserializer
import kotlinx.serialization.Serializable

/**
 * Only name has no default, so it is the one key the input must supply; any missing key decodes as
 * null or an empty list or map, and environment values may themselves be null.
 */
@Serializable
data class BuildPreset(
    val name: String,
    val hidden: Boolean? = null,
    val configurePreset: String? = null,
    val configuration: String? = null,
    @Serializable(with = StringOrStringListDeserializer::class)
    val inherits: List<String> = emptyList(),
    val displayName: String? = null,
    @Serializable(with = ConditionDeserializer::class)
    val condition: Condition? = null,
    val environment: Map<String, String?> = emptyMap(),
    val inheritConfigureEnvironment: Boolean? = null
)
