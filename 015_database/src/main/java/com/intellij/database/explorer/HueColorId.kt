/*
 * Hue-based id, printed as "@" followed by the hue; two ids are equal when their hues match.
 */
package com.intellij.database.explorer

class HueColorId(val hue: Int) : ColorId() {
  override val str: String get() = "@$hue"
  override fun equals(other: Any?) = other is HueColorId && other.hue == hue
  override fun hashCode() = hue
}
