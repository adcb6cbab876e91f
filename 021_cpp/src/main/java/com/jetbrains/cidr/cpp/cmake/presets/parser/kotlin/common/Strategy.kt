package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How a preset's `architecture` or `toolset` value is applied: set by CMake, or left to the IDE. */
@Serializable
enum class Strategy {
  @SerialName("set") SET,
  @SerialName("external") EXTERNAL;

  val isExternal: Boolean get() = this == EXTERNAL
}
