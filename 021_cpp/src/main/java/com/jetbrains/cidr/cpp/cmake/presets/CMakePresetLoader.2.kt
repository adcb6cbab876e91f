package com.jetbrains.cidr.cpp.cmake.presets

import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains

/**
 * A profile with no toolchain name never counts as invalid.
 */
fun CMakeSettings.Profile.specifiesInvalidToolchain(toolchainNames: Set<String> = CPPToolchains.getInstance().toolchains.map { it.name }.toSet()): Boolean = toolchainName?.let { it !in toolchainNames } ?: false
