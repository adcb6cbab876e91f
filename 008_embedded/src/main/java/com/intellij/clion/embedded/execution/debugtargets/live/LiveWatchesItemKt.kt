/*
 * Converts a debugger value string to a Number. It tries Long, then BigInteger, then Double, then
 * maps true and false to 1 and 0, then falls back to a locale-neutral NumberFormat parse. A string
 * that fails to parse yields NaN.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import java.text.NumberFormat
import java.text.ParseException
import java.util.Locale

internal fun parseNumber(text: String): Number {
  return try {
    // strings like "-0321" are parsed to -321!

    text.toLongOrNull()
    ?: text.toBigIntegerOrNull()
    ?: text.toDoubleOrNull()
    ?: when {
      text == "true" -> 1
      text == "false" -> 0
      else -> NumberFormat.getNumberInstance(Locale.ROOT).parse(text)
    }
  }
  catch (e: NumberFormatException) {
    Double.NaN
  }
  catch (e: ParseException) {
    Double.NaN
  }
}
