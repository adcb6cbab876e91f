/*
 * Wraps a TreeModel shown in a JTree so the tree can be narrowed to nodes matching a typed string.
 * When not filtering, every query and every origin-model event passes straight through. filter()
 * records which nodes are expanded and switches to filtering. It then walks the origin model once
 * into a cache of Row objects, and answers getChild, getChildCount, isLeaf and getIndexOfChild
 * from that cache. reset() switches back and re-expands the recorded paths.
 */
package com.intellij.database.view

import com.intellij.openapi.util.registry.Registry
import kotlin.jvm.JvmField
import javax.swing.JTree
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

open class TreeFilterModel(originModel: TreeModel, private val jTree: JTree) : TreeModel {
  @JvmField
  val originModel: TreeModel = originModel
  var matcher: Matcher = SimpleMatcher

  /**
   * Expanded nodes captured just before filtering starts, keyed by last path component.
   * restoreExpandedNodes reuses them, and processNode uses the keys to decide whether to descend
   * into a collapsed node.
   */
  private val expandedNodes: LinkedHashMap<Any, TreePath> = LinkedHashMap()
  /**
   * Node to its filtered Row, rebuilt on each filter call. Lookup is by node equality, so nodes
   * that are equal share one entry and the last one processed wins.
   */
  private val cache: HashMap<Any, Row> = HashMap()

  protected fun getPassing(): Boolean = !filtering

  protected var input: String? = null
  protected var filtering: Boolean = false

  private inner class OriginModelListener : TreeModelListener {
    override fun treeNodesChanged(e: TreeModelEvent): Unit {
      // Origin events are dropped while filtering, because the cached rows would not reflect them.
      if (!filtering) {
        for (listener in listeners) {
          listener.treeNodesChanged(adjustEvent(e))
        }
      }
    }

    override fun treeNodesInserted(e: TreeModelEvent): Unit {
      if (!filtering) {
        for (listener in listeners) {
          listener.treeNodesInserted(adjustEvent(e))
        }
      }
    }

    override fun treeNodesRemoved(e: TreeModelEvent): Unit {
      if (!filtering) {
        for (listener in listeners) {
          listener.treeNodesRemoved(adjustEvent(e))
        }
      }
    }

    override fun treeStructureChanged(e: TreeModelEvent): Unit {
      if (!filtering) {
        for (listener in listeners) {
          listener.treeStructureChanged(adjustEvent(e))
        }
      }
    }

    private fun adjustEvent(event: TreeModelEvent): TreeModelEvent {
      // Rewrites the source only when the event came from the origin model, so listeners see this
      // model as the source.
      return if (event.source === originModel) TreeModelEvent(this@TreeFilterModel, event.treePath, event.childIndices, event.children) else event
    }
  }

  init {
    originModel.addTreeModelListener(OriginModelListener())
  }

  /**
   * Repeating the same input returns before any work. Expansion is saved only on the first call of
   * a filtering session, while the JTree still shows the unfiltered rows.
   */
  fun filter(input: String) {
    if (this.input == input) {
      return
    }
    if (!filtering) {
      saveExpandedNodes()
      filtering = true
      clearAllCaches()
    }
    this.input = input
    // Rows must be built before the structure-change event, because listeners re-query counts and
    // children from the cache during it.
    processTreeNodes()
    invalidateTreeComponent()
    expandAllNodesInTheTree()
  }

  /**
   * filtering is cleared before the structure-change event, so the tree rebuilds from the origin
   * model; that rebuild collapses nodes, which the restore step then re-expands.
   */
  fun reset() {
    input = null
    if (filtering) {
      filtering = false
      invalidateTreeComponent()
      restoreExpandedNodes()
    }
    clearAllCaches()
  }

  private fun saveExpandedNodes() {
    expandedNodes.clear()
    val n = jTree.rowCount
    for (i in 0 until n) {
      if (jTree.isExpanded(i)) {
        val p = jTree.getPathForRow(i)
        expandedNodes[p.lastPathComponent] = p
      }
    }
  }

  private fun restoreExpandedNodes() {
    expandedNodes.values.forEach {jTree.expandPath(it)}
  }

  private fun invalidateTreeComponent() {
    val eventInfo = TreeModelEvent(jTree, arrayOf(originModel.root))
    for (listener in listeners) {
      listener.treeStructureChanged(eventInfo)
    }
    jTree.repaint()
  }

  private fun processTreeNodes() {
    cache.clear()
    // A null root leaves the cache empty, so every filtered query falls back to 0 children, leaf
    // or no index.
    val root = originModel.root ?: return
    val rootRow = processNode(null, root)
    // The root is forced visible even when nothing matches, because Row.getChild and childrenCount
    // return nothing for invisible rows.
    rootRow.visible = true
  }

  protected fun processNode(parentPath: TreePath?, node: Any): Row {
    val matches = checkNodeMatches(node)
    val nodePath = if(parentPath == null) TreePath(node) else parentPath.pathByAddingChild(node)
    // collapsed nodes that were not expanded before filtering are not descended into
    var leaf = originModel.isLeaf(node) ||
               parentPath != null && !jTree.isExpanded(nodePath) && node !in expandedNodes.keys
    // A node that has children but none of them visible is turned into a leaf. For example, a
    // folder whose three children all fail to match gets null from gatherNodeChildren and becomes
    // a leaf.
    val children = if (!leaf) gatherNodeChildren(nodePath, node) else null
    if (!leaf && children == null) {
      leaf = true
    }
    // A non-matching node survives only if it kept at least one visible child. A collapsed node
    // not descended into counts as a leaf, so it shows only if it matches itself.
    val visible = matches || !leaf
    val row = Row(node, matches).also {
      it.visible = visible
      it.leaf = leaf
      it.children = children
    }
    // A node processed again, as a visitor pass does, keeps the index its parent's rows gave it.
    cache[node]?.let { row.index = it.index }
    cache[node] = row
    return row
  }

  protected class Row(@JvmField val node: Any, @JvmField val matches: Boolean) {
    @JvmField
    var visible: Boolean = false

    @JvmField
    var leaf: Boolean = false

    @JvmField
    var index: Int = -1

    @JvmField
    var children: Array<Row>? = null

    /**
     * index counts only visible children, not positions in the origin model.
     */
    fun getChild(index: Int): Row? {
      return if (leaf || !visible) null
      else children?.getOrNull(index)
    }

    val childrenCount: Int
      get() = if (leaf || !visible) 0 else children?.size ?: 0

    override fun toString(): String {
      return if (visible) "${if (leaf) '–' else '+'}[${this.index}] $node" else "[x] $node"
    }
  }

  private fun gatherNodeChildren(nodePath: TreePath, node: Any): Array<Row>? {
    val n = originModel.getChildCount(node)
    if (n < 1) {
      return null
    }
    val childrenRows = ArrayList<Row>(n)
    for (i in 0 until n) {
      val child = originModel.getChild(node, i) ?: continue
      val childRow = processNode(nodePath, child)
      if (childRow.visible) {
        // For origin children A, B, C where only C is visible, C gets index 0.
        childRow.index = childrenRows.size
        childrenRows += childRow
      }
    }

    // An empty result becomes null, which processNode reads as a leaf.
    return if (childrenRows.isNotEmpty()) childrenRows.toTypedArray() else null
  }

  private fun obtainRow(node: Any): Row? = cache[node]

  /**
   * A null input, as after reset, matches nothing.
   */
  private fun checkNodeMatches(node: Any): Boolean = input?.let {matcher.matches(node, it)} ?: false

  object SimpleMatcher: Matcher {
    /**
     * Case-sensitive substring test on the node's toString.
     */
    override fun matches(node: Any, input: String): Boolean = node.toString().contains(input)
  }

  interface Matcher {
    fun matches(node: Any, input: String): Boolean
  }

  fun expandAllNodesInTheTree() {
    var n = jTree.rowCount
    var expanded = 0
    var i = 0
    // Expanding row i inserts its children right after it, so the loop then reaches them and
    // expands nested levels too. A row is counted as expanded only if the row count grew. The loop
    // stops once the row count reaches limitExpandingTotalRows or the number of expanded rows
    // reaches limitExpandingExpandedNodes.
    while (i < n && n < limitExpandingTotalRows && expanded < limitExpandingExpandedNodes) {
      if (jTree.isCollapsed(i)) {
        jTree.expandRow(i)
        val n2 = jTree.rowCount
        if (n2 > n) {
          expanded++
        }
        n = n2
      }
      i++
    }
  }

  private fun clearAllCaches() {
    cache.clear()
  }

  override fun getRoot(): Any? = originModel.root

  override fun getChild(parent: Any, index: Int): Any? {
    if (!filtering) {
      return originModel.getChild(parent, index)
    }
    else {
      // A parent absent from the cache was filtered out or never processed, so it has no children.
      val row = obtainRow(parent) ?: return null
      val child = row.getChild(index)
      return child?.node
    }
  }

  override fun getChildCount(parent: Any): Int {
    return if (!filtering) {
      originModel.getChildCount(parent)
    }
    else {
      val row = obtainRow(parent) ?: return 0
      row.childrenCount
    }
  }

  override fun isLeaf(node: Any): Boolean {
    return if (!filtering) {
      originModel.isLeaf(node)
    }
    else {
      // Nodes absent from the cache are reported as leaves so the tree does not try to expand
      // them.
      val row = obtainRow(node) ?: return true
      row.leaf
    }
  }

  override fun valueForPathChanged(path: TreePath, newValue: Any) {
    originModel.valueForPathChanged(path, newValue)
  }

  override fun getIndexOfChild(parent: Any?, child: Any?): Int {
    if (!filtering) {
      return originModel.getIndexOfChild(parent, child)
    }
    else {
      parent ?: return noIndex
      child ?: return noIndex
      // Returns the child's position among its parent's visible children. It returns -1 when
      // either node is not cached.
      val parentRow = obtainRow(parent) ?: return noIndex
      val childRow = obtainRow(child) ?: return noIndex
      return childRow.index
    }
  }

  private val listeners: MutableList<TreeModelListener> = mutableListOf()

  override fun addTreeModelListener(l: TreeModelListener) {
    // Inserting at the front means the most recently added listener is notified first.
    listeners.add(0, l)
  }

  override fun removeTreeModelListener(l: TreeModelListener) {
    listeners.remove(l)
  }

  companion object {
    @Deprecated("Deprecated")
    const val noIndex = -1
    /**
     * Read once from the registry when the class loads, with defaults of 10,000 rows and 1,000
     * expanded nodes.
     */
    private val limitExpandingTotalRows = Registry.intValue("database.view.filter.limit.expanding.total.rows", 10_000)
    private val limitExpandingExpandedNodes = Registry.intValue("database.view.filter.limit.expanding.expanded.nodes", 1_000)
  }
}
