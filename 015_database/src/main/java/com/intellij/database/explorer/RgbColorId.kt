/*
 * Identifies a color by an integer rgb value, equal when values match.
 */
package com.intellij.database.explorer

class RgbColorId(val rgb: Int) : ColorId() {
  /**
   * For example, 255 renders as #0000ff.
   */
  override val str: String get() = "#${rgb.toString(16).padStart(6, '0')}"

  override fun equals(other: Any?) = other is RgbColorId && other.rgb == rgb
  override fun hashCode(): Int = rgb
}
