package com.intellij.database.util

/** A condition on names made of patterns joined by `|`: it holds when one of them matches. */
class SmartPredicate(@JvmField val terms: List<TreePatternNode.PatternWrapper>) {
  override fun toString(): String = terms.joinToString("|") { it.text }

  companion object {
    /** The patterns the predicate joins; with negate, as they are to be excluded (prefixed by `!`). */
    @JvmStatic
    fun orTerms(predicate: SmartPredicate?, negate: Boolean): List<TreePatternNode.PatternWrapper> =
      predicate?.terms?.map { if (negate) TreePatternNode.PatternWrapper.create("!" + it.text) else it } ?: emptyList()

    @JvmStatic
    fun parse(text: String): SmartPredicate = SmartPredicate(text.split('|').filter { it.isNotBlank() }.map { TreePatternNode.PatternWrapper.create(it.trim()) })
  }
}
