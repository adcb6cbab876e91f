package com.intellij.cidr.translateCode

/** Finds the C++ (Itanium ABI) mangled names in a text, one after another. */
class MangledNameIterator(private val text: String) {
  private var position = 0

  /** The next name's range (start, end exclusive), or null when there is none left. */
  val nextMangledNameRange: IntRange?
    get() {
      val match = MANGLED.find(text, position) ?: return null
      position = match.range.last + 1
      return match.range.first..(match.range.last + 1)
    }

  companion object {
    private val MANGLED = Regex("""(?<![A-Za-z0-9_.$])_Z[A-Za-z0-9_]+""")
  }
}
