/*
 * Builds a side-by-side view of a migration diff from the dialog's tree model: the origin tree
 * goes in grid column 0, the target tree in column 2, and the divider in column 1, with row 0
 * holding the side labels and the divider's forall panel. Selecting a node in one tree clears the
 * other tree's selection without re-entering the listener, scrolls the other tree so the same path
 * sits at the same height, and asks the dialog to update its preview. Expanding, collapsing or
 * scrolling either tree repaints the whole panel. The init order matters: both trees and scroll
 * panes must exist before the divider receives this panel, and the forall panel is read from the
 * divider.
 */
package com.intellij.database.model.migration

import com.intellij.database.model.migration.DbMigrationTreeModel.Side.ORIGIN
import com.intellij.database.model.migration.DbMigrationTreeModel.Side.TARGET
import com.intellij.database.model.migration.DiffStatus.DELETED
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.treeStructure.Tree
import com.intellij.uiDesigner.core.GridConstraints
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.JPanel
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.TreePath

class DbMigrationDiffPanel(private val migrationDialog: DbMigrationDialog) : JPanel(layout()), DbMigrationDiffPanelBase, TreeSelectionListener {
  /**
   * Read from the dialog on every access, so refreshTreesUI uses whatever tree models the dialog
   * holds at that moment.
   */
  private val request: DbMigrationRequest
    get() = migrationDialog.request

  private val migrationTree: DbMigrationTreeModel
    get() = migrationDialog.migrationTree

  /**
   * Property initializers run before the init block, so both labels exist when init calls
   * addSourceLabels; they are var because swapSourceLabels exchanges them.
   */
  private var originLabel: JPanel = createSourceLabel(request, ORIGIN)
  private var targetLabel: JPanel = createSourceLabel(request, TARGET)
  val originPresentableTree: Tree
  val targetPresentableTree: Tree

  private val originScrollPane: JBScrollPane
  private val targetScrollPane: JBScrollPane
  private val diffDivider: DbMigrationDiffDivider

  init {
    addSourceLabels()
    originPresentableTree = createPresentableTree(ORIGIN)
    targetPresentableTree = createPresentableTree(TARGET)

    originScrollPane = JBScrollPane(originPresentableTree)
    targetScrollPane = JBScrollPane(targetPresentableTree)

    addPresentableTree(originPresentableTree, originScrollPane, ORIGIN)
    addPresentableTree(targetPresentableTree, targetScrollPane, TARGET)
    expandMappingNodes()

    diffDivider = DbMigrationDiffDivider(this, migrationDialog)
    addDiffDivider(diffDivider)

    addForallPanel()
  }

  private fun addSourceLabels() {
    addSourceLabel(originLabel, ORIGIN)
    addSourceLabel(targetLabel, TARGET)
  }

  /**
   * Column 1 is left free for the forall panel, so the labels sit above their own trees.
   */
  private fun addSourceLabel(label: JPanel, side: DbMigrationTreeModel.Side) {
    add(label, GridConstraints().apply {
      row = 0
      column = when (side) {
        ORIGIN -> 0
        TARGET -> 2
      }
      vSizePolicy = GridConstraints.SIZEPOLICY_FIXED
      fill = GridConstraints.FILL_HORIZONTAL
    })
  }

  /**
   * Picks the model for the given side; the listener repaints the whole panel, not just the tree,
   * whenever a node expands or collapses.
   */
  private fun createPresentableTree(side: DbMigrationTreeModel.Side): Tree {
    val originTreeModel = when (side) {
      ORIGIN -> migrationTree.originTreeModel
      TARGET -> migrationTree.targetTreeModel
    }
    val tree = DbMigrationSideTree(request.project, originTreeModel, side)
    tree.addTreeExpansionListener(object : TreeExpansionListener {
      override fun treeExpanded(event: TreeExpansionEvent) = repaint()
      override fun treeCollapsed(event: TreeExpansionEvent) = repaint()
    })
    return tree
  }

  /**
   * The viewport change listener repaints the panel on every scroll; JBDimension scales the
   * 420x480 preferred size for the screen.
   */
  private fun addPresentableTree(tree: Tree, scrollPane: JBScrollPane, side: DbMigrationTreeModel.Side) {
    tree.addTreeSelectionListener(this)
    val originTreeConstraints = GridConstraints().apply {
      row = 1
      column = when (side) {
        ORIGIN -> 0
        TARGET -> 2
      }
      fill = GridConstraints.FILL_BOTH
    }
    scrollPane.viewport.addChangeListener { repaint() }
    scrollPane.preferredSize = JBDimension(420, 480)
    add(scrollPane, originTreeConstraints)
  }

  /**
   * A fixed horizontal size keeps the divider's width constant while the two tree columns take the
   * extra space.
   */
  private fun addDiffDivider(diffDivider: JPanel) {
    add(diffDivider, GridConstraints().apply {
      row = 1
      column = 1
      fill = GridConstraints.FILL_BOTH
      hSizePolicy = GridConstraints.SIZEPOLICY_FIXED
    })
  }

  private fun addForallPanel() {
    add(diffDivider.forallPanel, GridConstraints().apply {
      row = 0
      column = 1
      hSizePolicy = GridConstraints.SIZEPOLICY_FIXED
      vSizePolicy = GridConstraints.SIZEPOLICY_FIXED
      fill = GridConstraints.FILL_BOTH
    })
  }

  /**
   * The preview is updated even when the event is null; selectedNode prefers the origin tree's
   * selection.
   */
  override fun valueChanged(e: TreeSelectionEvent?) {
    e?.apply { updateOppositeTree(e) }
    migrationDialog.updateCurrentPreviewPage(selectedNode)
  }

  /**
   * Returns early when nothing is selected, for example when the event comes from a selection
   * being cleared.
   */
  private fun updateOppositeTree(e: TreeSelectionEvent) {
    val currentTree = e.source as? Tree ?: return
    currentTree.lastSelectedPathComponent as? DbMigrationTreeModel.Node ?: return

    val currentSide = getSide(currentTree)
    val oppositeSide = currentSide.opposite
    val oppositeTree = getPresentableTree(oppositeSide)
    clearSelection(oppositeTree)

    // JTree.getPathBounds is null when the path is hidden under a collapsed parent, and then no
    // alignment is attempted.
    if (oppositeTree.getPathBounds(e.path) != null) {
      val currentScrollBar = getScrollPane(currentSide).verticalScrollBar
      val oppositeScrollBar = getScrollPane(oppositeSide).verticalScrollBar

      // scroll the opposite tree so the same node shows at the same height in both trees
      val path = e.path
      val currentNodeBounds = currentTree.nodeBounds(path) ?: return
      val oppositeNodeBounds = oppositeTree.nodeBounds(path) ?: return
      // Converts each node's tree y to on-screen y. E.g. current y 300 at scroll 100 gives 200;
      // opposite y 500 at scroll 50 gives 450; the opposite value becomes 50 - (200 - 450) = 300,
      // and 500 - 300 = 200. The scroll bar's model clamps the value to its range, so near the
      // ends the alignment is only partial.
      val currentY = currentNodeBounds.y - currentScrollBar.value
      val oppositeY = oppositeNodeBounds.y - oppositeScrollBar.value

      oppositeScrollBar.value -= (currentY - oppositeY)
    }
  }

  /**
   * Detaching this listener first keeps the cleared selection from calling valueChanged again and
   * pushing an extra preview update.
   */
  private fun clearSelection(opposite: Tree) {
    opposite.removeTreeSelectionListener(this)
    opposite.clearSelection()
    opposite.addTreeSelectionListener(this)
  }

  /**
   * A tree that belongs to neither side raises AssertionError.
   */
  private fun getSide(tree: Tree): DbMigrationTreeModel.Side = when {
    tree == originPresentableTree -> ORIGIN
    tree == targetPresentableTree -> TARGET
    else -> throw AssertionError()
  }

  fun getPresentableTree(side: DbMigrationTreeModel.Side): Tree = when (side) {
    ORIGIN -> originPresentableTree
    TARGET -> targetPresentableTree
  }

  fun getScrollPane(side: DbMigrationTreeModel.Side): JBScrollPane = when (side) {
    ORIGIN -> originScrollPane
    TARGET -> targetScrollPane
  }

  /**
   * Each mapping item's parent path is always expanded in the target tree, but in the origin tree
   * only when the item's last node is not DELETED. The sets collapse duplicate parents, so each
   * path is expanded once.
   */
  override fun expandMappingNodes() {
    val originPathsToExpand = HashSet<TreePath>()
    val targetPathsToExpand = HashSet<TreePath>()
    for (item in migrationTree.dividerMapping) {
      val path = item.path
      if (path.last().status != DELETED) originPathsToExpand.add(path.parentPath)
      targetPathsToExpand.add(path.parentPath)
    }
    originPathsToExpand.forEach { originPresentableTree.expandPath(it) }
    targetPathsToExpand.forEach { targetPresentableTree.expandPath(it) }
  }

  /**
   * The promises from promiseExpandAll are not awaited, so expansion may finish after this
   * returns.
   */
  override fun expandAll() {
    TreeUtil.promiseExpandAll(originPresentableTree)
    TreeUtil.promiseExpandAll(targetPresentableTree)
  }

  override fun collapseAll() {
    TreeUtil.collapseAll(originPresentableTree, -1)
    TreeUtil.collapseAll(targetPresentableTree, -1)
  }

  /**
   * JTree.setModel drops the old expansion state, so the mapping nodes are expanded again before
   * both trees and the divider repaint.
   */
  @RequiresEdt
  override fun refreshTreesUI() {
    originPresentableTree.model = migrationTree.originTreeModel
    targetPresentableTree.model = migrationTree.targetTreeModel
    expandMappingNodes()
    originPresentableTree.repaint()
    targetPresentableTree.repaint()
    diffDivider.repaint()
  }

  override fun repaintDivider() {
    diffDivider.repaint()
  }

  /**
   * Selecting in one tree clears the other, so at most one path is normally set here.
   */
  override val selectedNode: DbMigrationTreeModel.Node?
    get() = (originPresentableTree.selectionPath ?: targetPresentableTree.selectionPath)?.last()

  /**
   * The two label panels trade grid columns without being rebuilt, so each keeps the side text it
   * was created with. revalidate then lays the panel out again.
   */
  override fun swapSourceLabels() {
    remove(originLabel)
    remove(targetLabel)

    val temp = originLabel
    originLabel = targetLabel
    targetLabel = temp

    addSourceLabels()
    revalidate()
  }

  override fun doRepaint() {
    repaint()
  }
}
