package com.intellij.database.util

import com.intellij.database.Dbms
import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.ObjectName
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicNamespaceOwner
import com.intellij.openapi.util.Couple

/** Making and combining scope patterns. */
object TreePatternUtils {
  /** Joins patterns, as `union` does. */
  @JvmField
  val UNION_PROCESSOR: Merger = Merger()

  class Merger {
    fun merge(patterns: Iterable<TreePattern>): TreePattern = union(*patterns.toList().toTypedArray())
  }

  /** The pattern of the one namespace of the path. */
  @JvmStatic
  fun create(path: ObjectPath?): TreePattern {
    if (path == null || path === ObjectPath.ROOT) return TreePattern.EMPTY
    val db = path.findParent(ObjectKind.DATABASE, false)
    val schema = path.findParent(ObjectKind.SCHEMA, false)
    return when {
      db != null && schema != null -> TreePattern(TreePatternNode.Group(ObjectKind.DATABASE, listOf(
        TreePattern.naming(db.name, listOf(TreePatternNode.Group(ObjectKind.SCHEMA, listOf(TreePattern.naming(schema.name, emptyList())))))))
      )
      db != null -> TreePattern(TreePatternNode.Group(ObjectKind.DATABASE, listOf(TreePattern.naming(db.name, emptyList()))))
      schema != null -> TreePattern(TreePatternNode.Group(ObjectKind.SCHEMA, listOf(TreePattern.naming(schema.name, emptyList()))))
      else -> TreePattern.EMPTY
    }
  }

  /** The pattern of the text for the DBMS (whose top level is databases when it has several of them). */
  @JvmStatic
  fun patternFromPattern(dbms: Dbms, text: String): TreePattern = TreePattern.parse(text, Dbms.MYSQL_LIKE.contains(dbms).not())

  @JvmStatic
  fun nameOf(das: DasObject): ObjectName = ObjectName.plain(das.name)

  /** The entries of all the patterns, joined; it has a root (an empty group of schemas when none has entries). */
  @JvmStatic
  fun union(vararg patterns: TreePattern?): TreePattern {
    val roots = patterns.mapNotNull { it?.root }
    val kind = if (roots.any { it.kind == ObjectKind.DATABASE }) ObjectKind.DATABASE else ObjectKind.SCHEMA
    val merged = LinkedHashMap<String, TreePatternNode.BaseNaming>()
    for (r in roots) {
      for (n in r.children) {
        val old = merged[n.text]
        merged[n.text] = if (old == null) n else old.withGroups(mergeGroups(old.groups, n.groups))
      }
    }
    return TreePattern(TreePatternNode.Group(kind, merged.values.toList()))
  }

  private fun mergeGroups(a: List<TreePatternNode.Group>, b: List<TreePatternNode.Group>): List<TreePatternNode.Group> {
    val res = LinkedHashMap<ObjectKind, TreePatternNode.Group>()
    for (g in a + b) {
      val old = res[g.kind]
      res[g.kind] = if (old == null) g else TreePatternNode.Group(g.kind, (old.children + g.children).distinctBy { it.text })
    }
    return res.values.toList()
  }

  /** The entries of the first pattern that the second has not. */
  @JvmStatic
  fun minus(a: TreePattern, b: TreePattern): TreePattern {
    val root = a.root ?: return TreePattern.EMPTY
    val other = b.root?.children?.associateBy { it.text } ?: emptyMap()
    val rest = root.children.mapNotNull { n ->
      val o = other[n.text] ?: return@mapNotNull n
      val groups = n.groups.mapNotNull { g ->
        val og = o.getGroup(g.kind)?.children?.map { it.text }?.toSet() ?: emptySet()
        TreePatternNode.Group(g.kind, g.children.filter { it.text !in og }).takeIf { !it.isEmpty() }
      }
      if (groups.isEmpty()) null else n.withGroups(groups)
    }
    return if (rest.isEmpty()) TreePattern.EMPTY else TreePattern(TreePatternNode.Group(root.kind, rest))
  }

  /** How many namespaces of the owner the pattern shows, and how many it has. */
  @JvmStatic
  fun countNamespaces(owner: BasicNamespaceOwner, scope: TreePattern?): Couple<Int> {
    val all = owner.namespaces.toList()
    val shown = all.count { scope == null || matches(scope, it) }
    return Couple.of(shown, all.size)
  }

  /** Whether the pattern shows the namespace. */
  @JvmStatic
  fun matches(scope: TreePattern, namespace: DasObject): Boolean {
    val root = scope.root ?: return false
    val parent = namespace.dasParent
    val name = nameOf(namespace)
    val cur = (namespace as? BasicNamespace)?.isCurrent == true
    fun inGroup(g: TreePatternNode.Group?, n: ObjectName, current: Boolean) =
      g != null && (g.contains(n, null) || current && g.contains(ObjectName.quoted("@"), null))
    return when (namespace.kind) {
      root.kind -> inGroup(root, name, cur)
      ObjectKind.SCHEMA -> {
        if (parent == null || parent.kind != ObjectKind.DATABASE) return false
        val pname = nameOf(parent)
        val pcur = (parent as? BasicNamespace)?.isCurrent == true
        root.children.filter { it !is TreePatternNode.NegativeNaming && (it.matches(pname, null) || pcur && it.matches(ObjectName.quoted("@"), null)) }
          .any { n -> n.getGroup(ObjectKind.SCHEMA).let { g -> g == null && cur || inGroup(g, name, cur) } }
      }
      else -> true
    }
  }
}
