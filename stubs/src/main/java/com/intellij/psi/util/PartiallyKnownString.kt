// Stand-in for the host platform: strings of which only some parts are known.
package com.intellij.psi.util

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

/** A part of a string: known text, or an unknown part, each with the element and range it comes from. */
sealed class StringEntry {
  abstract val host: PsiElement?
  abstract val range: TextRange

  class Known(val value: String, override val host: PsiElement?, override val range: TextRange) : StringEntry() {
    override fun toString(): String = value
  }

  class Unknown(override val host: PsiElement?, override val range: TextRange) : StringEntry() {
    override fun toString(): String = "{?}"
  }
}

class PartiallyKnownString(val segments: List<StringEntry>) {
  constructor(string: String) : this(listOf(StringEntry.Known(string, null, TextRange(0, string.length))))

  /** The known text, with unknown parts left out. */
  val valueIfKnown: String?
    get() = if (segments.all { it is StringEntry.Known }) segments.joinToString("") { (it as StringEntry.Known).value } else null

  override fun toString(): String = segments.joinToString("")
}
