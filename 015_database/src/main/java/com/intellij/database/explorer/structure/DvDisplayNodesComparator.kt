package com.intellij.database.explorer.structure

import com.intellij.database.model.DasObject
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.families.Family

/** The order the explorer shows nodes in: objects by kind, then name; families by their elements' kind; objects before the rest. */
object DvDisplayNodesComparator : Comparator<BasicNode?> {
  override fun compare(a: BasicNode?, b: BasicNode?): Int = when {
    a is DasObject && b is DasObject -> DasObject.NATURAL_COMPARATOR.compare(a, b)
    a is Family<*> && b is Family<*> -> a.metaObject.kind.compareTo(b.metaObject.kind)
    else -> rank(a).compareTo(rank(b))
  }

  private fun rank(node: BasicNode?): Int = when (node) {
    is DasObject -> 0
    is Family<*> -> 1
    else -> 2
  }
}
