package com.intellij.database.util.common

/** Helpers over strings. */
object StringFun {
  /** The text wrapped in an {@code <html>} tag (a text that is an HTML document already stays as it is). */
  @JvmStatic
  fun wrapWithHtmlTag(text: CharSequence): String = if (text.startsWith("<html>")) text.toString() else "<html>$text</html>"

  /** The match of the whole string, or null. */
  @JvmStatic
  fun match(str: String, regex: Regex): MatchResult? = regex.matchEntire(str)

  @JvmStatic
  fun appendIfNotNull(b: StringBuilder, text: CharSequence?) {
    if (text != null) b.append(text)
  }
}
