/*
 * Serializable model that reads only the include list, defaulting to empty.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v4

import kotlinx.serialization.Serializable

@Serializable
public data class SchemaWithInclude(
  val include: List<String> = emptyList()
)
