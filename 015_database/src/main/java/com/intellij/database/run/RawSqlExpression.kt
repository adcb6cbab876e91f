package com.intellij.database.run

/**
 * A cell's value that is an SQL expression rather than data (`now()`, `1+1`): the statements that write the cell have its text in
 * place of a value.
 */
data class RawSqlExpression(val expression: String) {
  override fun toString(): String = expression
}
