/*
 * Adds a leading # to six-digit hex strings and uppercases them; other strings pass through
 * unchanged.
 */
@file:JvmName("ColorHelper")

package com.intellij.database.explorer

import java.util.Locale
import kotlin.text.Regex

@JvmField
val rawHexColor = Regex("^[0-9A-Fa-f]{6}$")

fun fixHexColorSharp(color: String): String =
  if (rawHexColor.matches(color)) "#${color.uppercase(Locale.ROOT)}" else color
