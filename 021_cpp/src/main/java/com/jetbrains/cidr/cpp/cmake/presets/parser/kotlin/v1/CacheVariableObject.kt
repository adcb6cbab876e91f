/*
 * Serializable cache variable entry whose value is decoded through CacheVariableValueSerializer
 * and whose type is optional, defaulting to null.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v1

import kotlinx.serialization.Serializable

@Serializable
internal data class CacheVariableObject(
  @Serializable(with = CacheVariableValueSerializer::class)
  val value: String,
  val type: String? = null,
)
