/*
 * Outcome of an operation, reported in the import activity's result field.
 */
package com.intellij.database.statistic

internal enum class Result {
  OK,
  CANCELLED,
  FAILED
}
