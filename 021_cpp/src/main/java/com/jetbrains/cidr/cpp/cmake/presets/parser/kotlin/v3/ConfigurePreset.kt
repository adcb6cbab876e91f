package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.JBVendorData
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrStringListDeserializer
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrValueStrategyPairDeserializer
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.ValueStrategyPair
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v1.CacheVariable
import kotlinx.serialization.Serializable

/**
 * A configure preset of a version 3 CMake presets file.
 */
@Serializable
data class ConfigurePreset(
  val name: String,
  val hidden: Boolean? = null,
  @Serializable(with = StringOrStringListDeserializer::class) val inherits: List<String> = emptyList(),
  val displayName: String? = null,
  val generator: String? = null,
  val binaryDir: String? = null,
  val vendor: JBVendorData? = null,
  val cacheVariables: Map<String, CacheVariable?> = emptyMap(),
  val environment: Map<String, String?> = emptyMap(),
  @Serializable(with = StringOrValueStrategyPairDeserializer::class) val architecture: ValueStrategyPair? = null,
  @Serializable(with = StringOrValueStrategyPairDeserializer::class) val toolset: ValueStrategyPair? = null,
  @Serializable(with = ConditionDeserializer::class) val condition: Condition? = null
)
