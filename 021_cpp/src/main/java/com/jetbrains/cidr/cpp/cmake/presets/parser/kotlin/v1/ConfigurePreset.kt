/*
 * Models one configure preset for kotlinx.serialization: only name is required, absent keys fall
 * back to null or empty collections, and inherits, architecture and toolset go through custom
 * deserializers so they can be read from a plain string as well as their fuller form.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v1

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.JBVendorData
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrStringListDeserializer
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrValueStrategyPairDeserializer
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.ValueStrategyPair
import kotlinx.serialization.Serializable

/**
 * Map values are nullable, so a key given as JSON null stays in the map as a null entry.
 */
@Serializable
data class ConfigurePreset(
    val name: String,
    val hidden: Boolean? = null,

    @Serializable(with = StringOrStringListDeserializer::class)
    val inherits: List<String> = listOf(),
    val displayName: String? = null,
    val generator: String? = null,
    val binaryDir: String? = null,
    val vendor: JBVendorData? = null,

    val cacheVariables: Map<String, CacheVariable?> = mapOf(),
    val environment: Map<String, String?> = mapOf(),

    @Serializable(with = StringOrValueStrategyPairDeserializer::class)
    val architecture: ValueStrategyPair? = null,
    @Serializable(with = StringOrValueStrategyPairDeserializer::class)
    val toolset: ValueStrategyPair? = null

) {

    /**
     * The companion has no members here, but it can be the receiver of extension functions
     * declared on ConfigurePreset.Companion.
     */
    companion object
}
