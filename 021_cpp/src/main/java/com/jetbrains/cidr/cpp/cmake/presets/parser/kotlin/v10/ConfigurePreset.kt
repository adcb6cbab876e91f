/*
 * Models one configure preset as read by kotlinx.serialization, where only name is required and
 * every other field falls back to null or an empty collection when absent. Fields that accept more
 * than one JSON shape use custom deserializers: inherits takes a single string or a list,
 * architecture and toolset take a string or a value-strategy pair, and condition is parsed by
 * ConditionDeserializer.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v10

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.JBVendorData
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrStringListDeserializer
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrValueStrategyPairDeserializer
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.ValueStrategyPair
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v1.CacheVariable
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.Condition
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.ConditionDeserializer
import kotlinx.serialization.Serializable

/**
 * Map values in cacheVariables and environment may be null. The empty companion object lets
 * companion extensions be declared elsewhere.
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
  val condition: Condition? = null
) { companion object }
