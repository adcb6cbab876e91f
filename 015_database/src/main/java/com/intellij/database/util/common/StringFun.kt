package com.intellij.database.util.common

/** Helpers over strings. */
object StringFun {
  /** The text wrapped in an {@code <html>} tag. */
  @JvmStatic
  fun wrapWithHtmlTag(text: CharSequence): String = "<html>$text</html>"

  /** The match of the whole string, or null. */
  @JvmStatic
  fun match(str: String, regex: Regex): MatchResult? = regex.matchEntire(str)

  @JvmStatic
  fun appendIfNotNull(b: StringBuilder, text: CharSequence?) {
    if (text != null) b.append(text)
  }
}
