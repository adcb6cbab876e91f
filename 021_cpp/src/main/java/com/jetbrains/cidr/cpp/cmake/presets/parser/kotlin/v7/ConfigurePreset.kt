/*
 * Describes one configure preset from a CMake presets JSON file, decoded with
 * kotlinx.serialization. Custom deserializers let `inherits` be one string or a list, let
 * `architecture` and `toolset` be a string or a value-strategy pair, and decode `condition`.
 * Absent fields fall back to null or empty collections, so only `name` is required.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v7

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.JBVendorData
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrStringListDeserializer
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrValueStrategyPairDeserializer
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.ValueStrategyPair
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v1.CacheVariable
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.Condition
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.ConditionDeserializer
import kotlinx.serialization.Serializable

/**
 * Map values are nullable, so a JSON null for a cache variable or environment entry keeps its key
 * with a null value.
 */
@Serializable
data class ConfigurePreset(
  val name: String,
  val hidden: Boolean? = null,
  @Serializable(with = StringOrStringListDeserializer::class)
  val inherits: List<String> = emptyList(),
  val displayName: String? = null,
  val generator: String? = null,
  val binaryDir: String? = null,
  val vendor: JBVendorData? = null,

  val cacheVariables: Map<String, CacheVariable?> = emptyMap(),
  val environment: Map<String, String?> = emptyMap(),

  @Serializable(with = StringOrValueStrategyPairDeserializer::class)
  val architecture: ValueStrategyPair? = null,

  @Serializable(with = StringOrValueStrategyPairDeserializer::class)
  val toolset: ValueStrategyPair? = null,

  @Serializable(with = ConditionDeserializer::class)
  val condition: Condition? = null,
) {
  /**
   * The empty companion object lets extension functions be declared on
   * `ConfigurePreset.Companion`.
   */
  companion object
}
