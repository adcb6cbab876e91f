/*
 * Holds an optional string value with a Strategy that defaults to SET.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common

import kotlinx.serialization.Serializable

@Serializable
data class ValueStrategyPair(
    val value: String? = null,
    val strategy: Strategy? = Strategy.SET
)
