package com.intellij.database.util

/** The key of an entry of a scope pattern: all namespaces, the current one, one by name, or those a regular expression matches. */
sealed class TreePatternEntryKey : Comparable<TreePatternEntryKey> {
  protected abstract val order: Int
  protected open val text: String get() = ""

  override fun compareTo(other: TreePatternEntryKey): Int =
    if (order != other.order) order.compareTo(other.order) else text.compareTo(other.text)

  object All : TreePatternEntryKey() {
    override val order: Int get() = 0
    override fun toString(): String = "*"
  }

  object Cur : TreePatternEntryKey() {
    override val order: Int get() = 1
    override fun toString(): String = "@"
  }

  data class Plain(val name: String) : TreePatternEntryKey() {
    override val order: Int get() = 2
    override val text: String get() = name
    override fun toString(): String = name
  }

  data class Regex(val regex: String) : TreePatternEntryKey() {
    override val order: Int get() = 3
    override val text: String get() = regex
    override fun toString(): String = "/$regex/"
  }

  companion object {
    /** The key of a pattern text: `*`, `@`, `/regex/` or a name. */
    @JvmStatic
    fun of(text: String): TreePatternEntryKey = when {
      text == "*" -> All
      text == "@" -> Cur
      text.length > 1 && text.startsWith("/") && text.endsWith("/") -> Regex(text.substring(1, text.length - 1))
      else -> Plain(text)
    }
  }
}
