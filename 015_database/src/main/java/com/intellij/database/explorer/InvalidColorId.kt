/*
 * Keeps unparsable input text as it is; equality compares that text.
 */
package com.intellij.database.explorer

class InvalidColorId(override val str: String) : ColorId() {
  override fun equals(other: Any?) = other is InvalidColorId && other.str == str
  override fun hashCode() = str.hashCode()
}
