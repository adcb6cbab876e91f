package com.intellij.database.util.common

/** Helpers over booleans. */
object BooleanFun {
  /** How many of the values are true. */
  @JvmStatic
  fun countTrues(vararg values: Boolean): Int = values.count { it }
}
