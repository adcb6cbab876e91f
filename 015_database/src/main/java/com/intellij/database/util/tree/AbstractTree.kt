package com.intellij.database.util.tree

/** A tree told by its root and the parent and children of each node. */
abstract class AbstractTree<T : Any> {
  abstract val root: T

  abstract fun parentOf(node: T): T?

  abstract fun childrenOf(node: T): List<T>

  /** The node and the nodes below it, level by level. */
  fun traverseBreadthFirst(start: T): Iterable<T> {
    val res = ArrayList<T>()
    val queue = ArrayDeque(listOf(start))
    while (queue.isNotEmpty()) {
      val n = queue.removeFirst()
      res.add(n)
      queue.addAll(childrenOf(n))
    }
    return res
  }

  /** The nodes from the root down, each node before its children. */
  fun traverseDepthFirst(): Iterable<T> {
    val res = ArrayList<T>()
    fun visit(n: T) {
      res.add(n)
      childrenOf(n).forEach { visit(it) }
    }
    visit(root)
    return res
  }

  /** The node and its parents up to the root. */
  fun pathToRoot(node: T): List<T> = generateSequence(node) { parentOf(it) }.toList()

  /** The nodes none of whose parents is among the nodes. */
  fun filterTopNodes(nodes: Collection<T>): Collection<T> {
    val set = nodes.toSet()
    return nodes.filter { n -> generateSequence(parentOf(n)) { parentOf(it) }.none { it in set } }
  }
}
