package com.intellij.clion.embedded.execution.debugtargets.live

import java.math.BigDecimal
import java.math.BigInteger

/** How a watch's last sample compares with the one before. */
enum class ValueState { UNCHANGED, CHANGED, ERROR }

/** A sampled value: the number it reads as (NaN when it reads as none) and the text the debugger showed. */
open class NumberStringValue(val number: Number, val text: String) {
  constructor(numberText: String, text: String) : this(parseNumber(numberText), text)

  fun isFinite(): Boolean = when (number) {
    is Double -> number.isFinite()
    is Float -> number.isFinite()
    else -> true
  }

  private fun decimal(): BigDecimal = when (number) {
    is BigInteger -> BigDecimal(number)
    is BigDecimal -> number
    is Double, is Float -> BigDecimal(number.toDouble())
    else -> BigDecimal.valueOf(number.toLong())
  }

  /** The smaller of the two; a value that is no number loses to one that is. */
  fun min(other: NumberStringValue): NumberStringValue = pick(other) { a, b -> a <= b }

  fun max(other: NumberStringValue): NumberStringValue = pick(other) { a, b -> a >= b }

  private fun pick(other: NumberStringValue, keepThis: (BigDecimal, BigDecimal) -> Boolean): NumberStringValue = when {
    this is NoData || !isFinite() -> other
    other is NoData || !other.isFinite() -> this
    keepThis(decimal(), other.decimal()) -> this
    else -> other
  }
}

/** No sample yet. */
class NoData(text: String) : NumberStringValue(Double.NaN, text)
