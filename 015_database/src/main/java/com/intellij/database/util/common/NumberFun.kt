package com.intellij.database.util.common

/** Helpers over numbers. */
object NumberFun {
  /** The number as one character: its digit for 0 to 9, a letter from A on for 10 to 35, '*' for any other. */
  @JvmStatic
  fun getOneDigitChar(number: Number): Char = when (val n = number.toInt()) {
    in 0..9 -> '0' + n
    in 10..35 -> 'A' + (n - 10)
    else -> '*'
  }
}
