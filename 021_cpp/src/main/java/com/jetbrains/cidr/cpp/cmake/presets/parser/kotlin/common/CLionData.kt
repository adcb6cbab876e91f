/*
 * Holds the optional CLion vendor settings, each null when absent from the JSON.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common

import kotlinx.serialization.Serializable

@Serializable
data class CLionData(val toolchain: String? = null, val enablePythonIntegration: Boolean? = null)
