/*
 * Sealed serializable base for conditions; TYPE_KEY names the JSON property holding each
 * condition's type.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3

import kotlinx.serialization.Serializable

@Serializable
sealed class Condition {
    abstract val type: ConditionType

    companion object {
        @Suppress("PropertyName")
        const val TYPE_KEY: String = "type"
    }
}
