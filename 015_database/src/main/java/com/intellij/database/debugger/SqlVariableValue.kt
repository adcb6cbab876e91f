package com.intellij.database.debugger

import com.intellij.database.types.DasType

/**
 * The value is display text; name and type come from the variable.
 */
data class SqlVariableValue(val variable: SqlVariable, val value: String) {
  val name get() = variable.name
  val dasType get() = variable.dasType
}
