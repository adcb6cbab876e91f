/*
 * Identifies a color by name; lowercasing with Locale.ROOT makes equality, hashing and str ignore
 * case.
 */
package com.intellij.database.explorer

import java.util.Locale

class NamedColorId(name: String) : ColorId() {
  val name: String = name.lowercase(Locale.ROOT)

  override val str: String get() = name

  override fun equals(other: Any?): Boolean {
    return other is NamedColorId && other.name == name
  }

  override fun hashCode() = name.hashCode()
}
