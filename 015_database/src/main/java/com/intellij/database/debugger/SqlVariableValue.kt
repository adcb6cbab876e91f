package com.intellij.database.debugger

import com.intellij.database.types.DasType

/**
 * The value is display text; name and type come from the variable.
 */
data class SqlVariableValue(val variable: SqlVariable, val value: String) {
  val name get() = variable.name
  val dasType get() = variable.dasType
}

/** The value text of a variable that has no value yet; told apart from a value of the same text by identity. */
@JvmField
val NOT_ASSIGNED: String = String(charArrayOf(*"not assigned".toCharArray()))

/** The values before the first update: none. */
val NO_VALUES: Map<SqlVariable, SqlVariableValue> = emptyMap()
