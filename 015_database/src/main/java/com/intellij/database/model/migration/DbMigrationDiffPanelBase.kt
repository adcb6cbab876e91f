/*
 * Operations a migration diff panel offers: tree expansion, refresh, label swap, repaint and the
 * selected node.
 */
package com.intellij.database.model.migration

interface DbMigrationDiffPanelBase {
  fun expandMappingNodes()

  fun expandAll()

  fun collapseAll()

  fun refreshTreesUI()

  fun repaintDivider()

  fun swapSourceLabels()

  val selectedNode: DbMigrationTreeModel.Node?

  fun doRepaint()
}
