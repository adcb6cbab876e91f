/*
 * Turns a color id string into one of four ColorId kinds: a hue after "@", a hex RGB value with an
 * optional "#", a name made of letters, or an invalid id that keeps the input.
 */
package com.intellij.database.explorer

import com.intellij.database.util.common.StringFun

sealed class ColorId {
  abstract val str: String
  override fun toString(): String = str

  companion object {
    @JvmStatic
    fun of(str: String): ColorId {
      val m = StringFun.match(str, colorPattern)
      // The regex branches are tried in order, so a name made only of hex letters, such as "face",
      // becomes an RgbColorId and not a NamedColorId.
      return if (m == null) InvalidColorId(str)
      else if (m.groups[2] != null) HueColorId(m.groups[2]!!.value.toInt())
      else if (m.groups[3] != null) RgbColorId(m.groups[3]!!.value.toInt(16))
      else if (m.groups[4] != null) NamedColorId(m.groups[4]!!.value)
      else InvalidColorId(str)
    }
  }
}

private val colorPattern: Regex = "(@(\\d{1,3})|#?([0-9A-F]{1,6})|(\\p{L}+))".toRegex(RegexOption.IGNORE_CASE)
