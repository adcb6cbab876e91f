package com.intellij.database.util

import com.intellij.database.model.ObjectKind
import java.util.NavigableMap
import java.util.TreeMap

/** Views of scope patterns. */
object TreePatternFun {
  /** The entries of the kind under the node (a group of the kind, or a naming pattern holding one), by their keys. */
  @JvmStatic
  fun extractMap(node: TreePatternNode?, kind: ObjectKind): NavigableMap<TreePatternEntryKey, TreePatternNode> {
    val group = when (node) {
      is TreePatternNode.Group -> node.takeIf { it.kind == kind }
      is TreePatternNode.BaseNaming -> node.getGroup(kind)
      is TreePatternNode.Entry -> node.naming.getGroup(kind)
      null -> null
    }
    val res = TreeMap<TreePatternEntryKey, TreePatternNode>()
    group?.children?.forEach { n -> if (n is TreePatternNode.PatternWrapper) res[n.key] = n }
    return res
  }
}
