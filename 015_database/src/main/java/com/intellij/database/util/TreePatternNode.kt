package com.intellij.database.util

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.ObjectName

/**
 * A node of a scope pattern: a group of the patterns of one kind of namespace (databases or schemas), or a naming pattern,
 * which may hold the groups of the namespaces under the ones it matches.
 */
sealed class TreePatternNode(naming: BaseNaming?) : TreePatternNodeBase(naming) {
  /** The group of the kind under this node (the node itself for a group of the kind); null when it has none. */
  open fun getGroup(kind: ObjectKind): Group? = null

  /** The entries of the patterns of the kind under this node, by what they name (all, the current one, a name, a regex). */
  open fun extractMap(kind: ObjectKind): Map<TreePatternEntryKey, Entry> = emptyMap()

  /** One naming pattern of a group, as an entry of [extractMap]: the patterns under it are in its naming's groups. */
  class Entry(naming: BaseNaming) : TreePatternNode(naming) {
    override fun extractMap(kind: ObjectKind): Map<TreePatternEntryKey, Entry> = naming.getGroup(kind)?.extractMap(kind) ?: emptyMap()
    override fun getGroup(kind: ObjectKind): Group? = naming.getGroup(kind)
    override fun toString(): String = naming.text
  }

  /** The patterns of one kind of namespace. */
  class Group(@JvmField val kind: ObjectKind, @JvmField val children: List<BaseNaming>) : TreePatternNode(null) {
    fun getKind(): ObjectKind = kind

    /** The groups of a pattern whose root this group is: the group itself. */
    @JvmField
    val groups: List<Group> = listOf(this)

    override fun getGroup(kind: ObjectKind): Group? = takeIf { kind == this.kind }
    override fun extractMap(kind: ObjectKind): Map<TreePatternEntryKey, Entry> =
      if (kind != this.kind) emptyMap()
      else children.associate { (if (it is PatternWrapper) it.key else TreePatternEntryKey.of(it.text)) to Entry(it) }
    val text: String get() = children.joinToString(",") { it.text }
    fun isEmpty(): Boolean = children.isEmpty()
    fun contains(name: ObjectName, casing: Casing?): Boolean =
      children.any { it !is NegativeNaming && it.matches(name, casing) } && children.none { it is NegativeNaming && it.matches(name, casing) }
    override fun toString(): String = text
  }

  /** A pattern of names, with the groups of the namespaces below the ones it matches. */
  abstract class BaseNaming(@JvmField val groups: List<Group>) : TreePatternNode(null) {
    abstract val text: String
    abstract fun matches(name: ObjectName, casing: Casing?): Boolean
    override fun getGroup(kind: ObjectKind): Group? = groups.firstOrNull { it.kind == kind }
    abstract fun withGroups(groups: List<Group>): BaseNaming
    override fun toString(): String = text
  }

  /** One pattern: `*` (all), `@` (the current namespace), `/regex/` or a name (quoted in double quotes to keep its case). */
  class PatternWrapper(@JvmField val pattern: String, groups: List<Group>) : BaseNaming(groups) {
    override val text: String get() = pattern
    val key: TreePatternEntryKey get() = TreePatternEntryKey.of(unquoted())

    /** The syntax error of the pattern's regular expression; null for a pattern that is none or has none. */
    val error: String? get() = (key as? TreePatternEntryKey.Regex)?.let { k -> runCatching { Regex(k.regex) }.exceptionOrNull()?.message }

    private fun unquoted(): String = if (pattern.length > 1 && pattern.startsWith("\"") && pattern.endsWith("\"")) pattern.substring(1, pattern.length - 1) else pattern

    override fun matches(name: ObjectName, casing: Casing?): Boolean = when (val k = key) {
      TreePatternEntryKey.All -> true
      TreePatternEntryKey.Cur -> name.quoted && name.name == "@"
      is TreePatternEntryKey.Regex -> runCatching { Regex(k.regex, RegexOption.IGNORE_CASE).matches(name.name) }.getOrDefault(false)
      is TreePatternEntryKey.Plain -> {
        val quoted = pattern.startsWith("\"")
        (casing ?: Casing.MIXED).areEqual(k.name, name.name, quoted || name.quoted)
      }
    }

    override fun withGroups(groups: List<Group>): BaseNaming = PatternWrapper(pattern, groups)

    override fun equals(other: Any?): Boolean = other is PatternWrapper && other.pattern == pattern
    override fun hashCode(): Int = pattern.hashCode()

    companion object {
      @JvmStatic
      fun create(text: String): PatternWrapper = PatternWrapper(text.trim(), emptyList())
    }
  }

  /** The names a predicate excludes: written `!pattern`. */
  class NegativeNaming(@JvmField val pattern: SmartPredicate, groups: List<Group>) : BaseNaming(groups) {
    override val text: String get() = "!$pattern"
    override fun matches(name: ObjectName, casing: Casing?): Boolean = pattern.terms.any { it.matches(name, casing) }
    override fun withGroups(groups: List<Group>): BaseNaming = NegativeNaming(pattern, groups)
  }
}
