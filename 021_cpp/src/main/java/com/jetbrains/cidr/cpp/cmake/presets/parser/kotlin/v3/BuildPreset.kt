/*
 * Describes one build preset for kotlinx.serialization decoding: only name is required, and every
 * other key falls back to null or an empty collection when absent.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrStringListDeserializer
import kotlinx.serialization.Serializable

/**
 * inherits and condition are decoded by their own custom serializers rather than generated ones,
 * and environment values may be null while keys may not.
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
  val inheritConfigureEnvironment: Boolean? = null,
)
