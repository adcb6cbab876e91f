package com.intellij.database.util.common

/** Helpers over trees given by a parent function. */
object TreeFun {
  /** The nodes of the set that have an ancestor in the set. */
  fun <N : Any> findSuperfluousSubNodes(nodes: Set<N>, parentOf: (N) -> N?): Set<N> =
    nodes.filterTo(HashSet()) { node -> generateSequence(parentOf(node), parentOf).any { it in nodes } }
}
