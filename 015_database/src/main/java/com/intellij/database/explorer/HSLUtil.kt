package com.intellij.database.explorer

import java.awt.Color

/**
 * Inputs are clamped to hue 0..360 and sat/lum 0..100. The result is 0xRRGGBB with no alpha.
 */
internal fun convertHSLtoRGB(hue: Int, sat: Int, lum: Int): Int {
  val h = hue.coerceIn(0, 360) / 360f
  val s = sat.coerceIn(0, 100) / 100f
  val l = lum.coerceIn(0, 100) / 100f
  // Zero saturation is grey: lum 50 gives 128, i.e. 0x808080.
  if (s == 0f) {
    val gray = (l * 255 + 0.5f).toInt()
    return (gray shl 16) or (gray shl 8) or gray
  }

  val r: Float
  val g: Float
  val b: Float

  // Example: hue 0, sat 100, lum 50 gives q=1, p=0, so r=1, g=0, b=0, i.e. 0xFF0000.
  val q = if (l < 0.5f) l * (1 + s) else l + s - s * l
  val p = 2 * l - q
  r = hueToRGB(p, q, h.plus(0.33333333f))
  g = hueToRGB(p, q, h)
  b = hueToRGB(p, q, h.minus(0.33333333f))

  val ro = r.coerceIn(0f, 1f)
  val go = g.coerceIn(0f, 1f)
  val bo = b.coerceIn(0f, 1f)
  // Adding 0.5001 rounds to nearest, so 0.5*255 becomes 128.
  return ((ro * 255 + 0.5001f).toInt() shl 16) or ((go * 255 + 0.5001f).toInt() shl 8) or (bo * 255 + 0.5001f).toInt()
}

internal fun convertHSLtoColor(hue: Int, sat: Int, lum: Int) = Color(convertHSLtoRGB(hue, sat, lum))

private fun hueToRGB(p: Float, q: Float, h: Float): Float {
  var t = h
  // Wraps the shifted hue back into 0..1.
  if (t < 0) t += 1f
  if (t > 1f) t -= 1f
  // t is in [0;1], so the sectors are sixths of the interval rather than 60 degrees
  if (6 * t < 1f) return p + (q - p) * 6 * t
  if (2 * t < 1f) return q
  if (3 * t < 2f) return p + (q - p) * 6 * (2f / 3f - t)
  return p
}

/**
 * Converts RGB color to HSL and returns its hue component (in range 0-360) or negative value if it "has no hue" (grey/black/white colors).
 * Passed value representation is a hexadecimal number "RRGGBB" in range 0x000000-0xFFFFFF.
 */
fun peekRGBHue(rgb: Int): Int {
  // Alpha and higher bits are ignored.
  val v = rgb and 0xFFFFFF
  val r = ((v shr 16) and 0xFF) / 255f
  val g = ((v shr 8) and 0xFF) / 255f
  val b = (v and 0xFF) / 255f
  val min = minOf(r, g, b)
  val max = maxOf(r, g, b)
  val delta = max - min

  // Equal channels mean grey, black or white; -1 marks "no hue".
  if (delta == 0f) return -1

  val h = when (max) {
    // Adding 360 before the modulo keeps a red-dominant hue non-negative. For example, 0xFF0080
    // gives about 330.
    r -> (60 * (g - b) / delta + 360) % 360
    g -> 60 * (b - r) / delta + 120
    else -> 60 * (r - g) / delta + 240
  }

  // Rounds to the nearest degree. Pure green 0x00FF00 gives 120.
  return (h + 0.5f).toInt()
}

/**
 * Parses a hexadecimal "RRGGBB" string, optionally prefixed with "#", and returns its numeric value.
 * If passed value is invalid returns [Int.MIN_VALUE]
 */
fun peekRGBHue(color: String): Int {
  var s = color.trim()
  if (s.startsWith("#")) {
    s = s.substring(1)
  }
  return try {
    // Any hex text that fits an Int parses, not only six digits. Text too long to fit an Int
    // returns Int.MIN_VALUE, as does non-hex text.
    Integer.parseInt(s, 16)
  }
  catch (e: NumberFormatException) {
    Int.MIN_VALUE
  }
}
