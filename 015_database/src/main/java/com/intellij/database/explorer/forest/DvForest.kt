package com.intellij.database.explorer.forest

import com.intellij.database.model.basic.BasicNode
import com.intellij.database.util.tree.AbstractTree

/**
 * The folders of the explorer and the bushes (data source nodes) in them. Changes go through {@link #modifyTree}; the trees give
 * views of it: with the bush references (internal), with the bushes themselves (visible), or of the folders alone.
 */
class DvForest<B : BasicNode> {
  val root: DvForestRootFolder = DvForestRootFolder()
  private val refs = LinkedHashMap<B, DvBushRef<B>>()
  private var modificationCount = 0L

  fun <R> modifyTree(change: () -> R): R {
    val r = synchronized(this) { change() }
    synchronized(this) {
      refs.clear()
      internalTree.traverseDepthFirst().forEach { a ->
        @Suppress("UNCHECKED_CAST")
        if (a is DvBushRef<*> && a.bush != null) refs[a.bush as B] = a as DvBushRef<B>
      }
      modificationCount++
    }
    return r
  }

  fun getModificationCount(): Long = modificationCount

  /** Reads the forest with no change under way. */
  fun <R> readTree(read: () -> R): R = synchronized(this) { read() }

  @Suppress("UNCHECKED_CAST")
  fun getBushRef(bush: BasicNode): DvBushRef<B>? = synchronized(this) { (refs as Map<BasicNode, DvBushRef<B>>)[bush] }

  fun isBushRegistered(bush: B): Boolean = getBushRef(bush) != null

  fun isEmpty(): Boolean = root.isEmpty()

  /** Whether the node is directly under the root. */
  fun isTopLevel(node: BasicNode): Boolean = when (node) {
    is DvArm -> node.parent == root
    else -> getBushRefOf(node)?.parent == root
  }

  @Suppress("UNCHECKED_CAST")
  private fun getBushRefOf(node: BasicNode): DvBushRef<B>? = synchronized(this) { refs.entries.firstOrNull { it.key == node }?.value }

  /** The folders of the path, made when missing; returns the last one. */
  fun ensureFolderPath(names: Array<String>): DvFolder {
    var f: DvFolder = root
    for (name in names) {
      if (name.isBlank()) continue
      f = f.innerFolders.firstOrNull { it.name == name } ?: f.createNewInnerFolder(name)
    }
    return f
  }

  /** The arms the shown nodes stand for: folders as they are, bushes by their references. */
  fun convertVisibleNodesToArms(nodes: Collection<BasicNode>): List<DvArm> =
    nodes.mapNotNull { n -> if (n is DvArm) n else getBushRefOf(n) }

  /** Folders and bush references. */
  val internalTree: AbstractTree<DvArm> = object : AbstractTree<DvArm>() {
    override val root: DvArm get() = this@DvForest.root
    override fun parentOf(node: DvArm): DvArm? = node.parent
    override fun childrenOf(node: DvArm): List<DvArm> = if (node is DvFolder) node.innerFolders + node.getInnerBushRefList() else emptyList()
  }

  /** Folders and the bushes, as the explorer shows them. */
  val visibleTree: AbstractTree<BasicNode> = object : AbstractTree<BasicNode>() {
    override val root: BasicNode get() = this@DvForest.root
    override fun parentOf(node: BasicNode): BasicNode? = if (node is DvArm) node.parent else getBushRefOf(node)?.parent
    override fun childrenOf(node: BasicNode): List<BasicNode> =
      if (node is DvFolder) node.innerFolders + node.getInnerBushRefList().mapNotNull { it.bush as BasicNode? } else emptyList()
  }

  /** The folders alone. */
  val foldersTree: AbstractTree<DvFolder> = object : AbstractTree<DvFolder>() {
    override val root: DvFolder get() = this@DvForest.root
    override fun parentOf(node: DvFolder): DvFolder? = node.parent
    override fun childrenOf(node: DvFolder): List<DvFolder> = node.innerFolders
  }
}
