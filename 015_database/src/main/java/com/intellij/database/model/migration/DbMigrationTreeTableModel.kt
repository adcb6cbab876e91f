/*
 * Turns a plain tree model into a read-only, three-column tree table for the migration diff.
 * Structure queries go straight to the wrapped delegate, and the column methods describe the
 * origin, divider and target columns. Every cell holds the node itself, so the renderer decides
 * what to draw for each column. This wrapper does not listen to the delegate, so callers must call
 * treeStructureChanged after the delegate changes.
 */
package com.intellij.database.model.migration

import com.intellij.database.DatabaseBundle
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import com.intellij.ui.tree.AbstractTreeModel

import javax.swing.JTree

class DbMigrationTreeTableModel(private val delegate: AbstractTreeModel) : AbstractTreeModel(), TreeTableModel {
  override fun getRoot(): Any = delegate.root
  override fun getChild(parent: Any?, index: Int): Any = delegate.getChild(parent, index)
  override fun getChildCount(parent: Any?): Int = delegate.getChildCount(parent)
  override fun isLeaf(node: Any?): Boolean = delegate.isLeaf(node)
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = delegate.getIndexOfChild(parent, child)

  /**
   * Fires a structure change with null path, indices and children, so listeners treat it as a
   * change to the whole tree rather than to one branch.
   */
  fun treeStructureChanged() = treeStructureChanged(null, null, null)


  //TreeTableModel implementation:
  override fun getColumnCount(): Int = Companion.COLUMN_COUNT

  override fun getColumnName(column: Int): String {
    return when (column) {
      ORIGIN_COL_INDEX -> DatabaseBundle.message("label.migration.origin")
      DIVIDER_COL_INDEX -> ""
      TARGET_COL_INDEX -> DatabaseBundle.message("label.migration.target")
      else -> throw AssertionError()
    }
  }

  override fun getColumnClass(column: Int): Class<*> = Any::class.java
  /**
   * The same node object is returned for all three columns, and every node must be a
   * DbMigrationTreeModel.Node or the cast throws.
   */
  override fun getValueAt(node: Any?, column: Int): Any = node as DbMigrationTreeModel.Node
  override fun isCellEditable(node: Any?, column: Int): Boolean = false
  override fun setValueAt(aValue: Any?, node: Any?, column: Int) {}
  override fun setTree(tree: JTree?) {}

  companion object {
    const val ORIGIN_COL_INDEX = 0
    const val DIVIDER_COL_INDEX = 1
    const val TARGET_COL_INDEX = 2
    const val COLUMN_COUNT = 3
  }
}

/** The table view's model of the diff's tree: both sides and the divider in the columns of each node's row. */
internal fun createTreeTableModel(migrationTree: DbMigrationTreeModel): TreeTableModel = DbMigrationTreeTableModel(migrationTree.unifiedTreeModel)
