package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The comparisons of a preset's `condition` that are read: both take `lhs` and `rhs`. */
@Serializable
enum class ConditionType(val jsonName: String) {
  @SerialName("equals") EQUALS("equals"),
  @SerialName("notEquals") NOT_EQUALS("notEquals");

  companion object {
    /** @throws IllegalArgumentException for a type that is not read */
    fun fromString(value: String): ConditionType =
      entries.firstOrNull { it.jsonName == value } ?: throw IllegalArgumentException("Unknown condition type: $value")
  }
}

@Serializable
data class BiArgCondition(override val type: ConditionType, val lhs: String, val rhs: String) : Condition()

/** Always true: no condition, one that is not an object, or one of a type that is not read. */
@Serializable
data object TrueCondition : Condition() {
  override val type: ConditionType get() = ConditionType.EQUALS
}
