package com.jetbrains.cidr.cpp.cmake.presets

/** The kinds of comparison a preset's condition makes. */
enum class ConditionType {
  EQUALS,
  NOT_EQUALS;

  companion object {
    fun fromV3ConditionType(type: com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.ConditionType) = valueOf(type.name)
  }
}

/** A preset's `condition`: whether the preset applies, decided with its macros expanded for the preset. */
interface Condition {
  fun evaluate(preset: Preset<*>): Boolean
}

/** `equals` / `notEquals` of two strings, each expanded for the preset being evaluated. */
class BiArgCondition(private val type: ConditionType, private val lhs: MacroString, private val rhs: MacroString) : Condition {
  override fun evaluate(preset: Preset<*>): Boolean =
    (lhs.bind(preset).expand() == rhs.bind(preset).expand()) == (type == ConditionType.EQUALS)
}
