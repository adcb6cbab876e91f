/*
 * Holds one build preset entry decoded with kotlinx.serialization; only name is required, and any
 * field missing from the input falls back to null or an empty list or map.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v2

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.StringOrStringListDeserializer
import kotlinx.serialization.Serializable

@Serializable
data class BuildPreset(
  val name: String,
  val hidden: Boolean? = null,
  val configurePreset: String? = null,
  val configuration: String? = null,
  @Serializable(with = StringOrStringListDeserializer::class)
  val inherits: List<String> = emptyList(),
  val displayName: String? = null,
  val environment: Map<String,String?> = emptyMap(),
  val inheritConfigureEnvironment: Boolean? = null,
)
