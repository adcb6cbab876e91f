package com.intellij.database.util

import com.intellij.database.model.ObjectKind

/**
 * The namespaces a data source shows and introspects (its scope): the patterns of its databases, each with the patterns of its
 * schemas, or the patterns of the schemas alone. Text form: `db1:s1,s2;db2:*` or `s1,s2`. Immutable.
 */
class TreePattern(@JvmField val root: TreePatternNode.Group?) {
  val text: String get() = root?.let { toText(it) } ?: ""

  fun isEmpty(): Boolean = root == null || root.isEmpty()

  fun isNotEmpty(): Boolean = !isEmpty()

  override fun equals(other: Any?): Boolean = other is TreePattern && other.text == text
  override fun hashCode(): Int = text.hashCode()
  override fun toString(): String = text

  companion object {
    @JvmField
    val EMPTY: TreePattern = TreePattern(null)

    private fun toText(g: TreePatternNode.Group): String =
      if (g.kind == ObjectKind.DATABASE) {
        g.children.joinToString(";") { n -> n.text + (n.getGroup(ObjectKind.SCHEMA)?.let { ":" + it.text } ?: "") }
      }
      else g.text

    /** The pattern of the text; `multiDatabase` tells whether the top entries are databases. */
    @JvmStatic
    fun parse(text: String?, multiDatabase: Boolean): TreePattern {
      if (text.isNullOrBlank()) return EMPTY
      if (!multiDatabase && !text.contains(':') && !text.contains(';')) {
        return TreePattern(TreePatternNode.Group(ObjectKind.SCHEMA, text.split(',').filter { it.isNotBlank() }.map { naming(it, emptyList()) }))
      }
      val dbs = text.split(';').filter { it.isNotBlank() }.map { entry ->
        val colon = entry.indexOf(':')
        if (colon < 0) naming(entry, emptyList())
        else {
          val schemas = entry.substring(colon + 1).split(',').filter { it.isNotBlank() }.map { naming(it, emptyList()) }
          naming(entry.substring(0, colon), listOf(TreePatternNode.Group(ObjectKind.SCHEMA, schemas)))
        }
      }
      return TreePattern(TreePatternNode.Group(ObjectKind.DATABASE, dbs))
    }

    internal fun naming(text: String, groups: List<TreePatternNode.Group>): TreePatternNode.BaseNaming {
      val t = text.trim()
      return if (t.startsWith("!")) TreePatternNode.NegativeNaming(SmartPredicate.parse(t.substring(1)), groups)
      else TreePatternNode.PatternWrapper(t, groups)
    }
  }
}
