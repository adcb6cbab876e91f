package com.intellij.database.model.migration

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.families.Family
import com.intellij.database.psi.DbPresentationCore
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.treeStructure.Tree
import javax.swing.JTree
import javax.swing.tree.TreeModel

/**
 * One side's tree of a schema diff: each node shows the side's element (the other side's, greyed, where the side has none), in
 * the color of its status.
 */
class DbMigrationSideTree(val project: Project, model: TreeModel, val side: DbMigrationTreeModel.Side) : Tree(model) {
  init {
    isRootVisible = showDiffRoot()
    cellRenderer = object : ColoredTreeCellRenderer() {
      override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
        val node = value as? DbMigrationTreeModel.Node ?: return
        val own = node.get(side)
        val base = (own ?: node.get(side.opposite))?.base
        val text = when (base) {
          is BasicElement -> base.name
          is Family<*> -> base.metaObject.kind.pluralPresentableName
          else -> base?.toString() ?: ""
        }
        icon = DbPresentationCore.getIcon(base as? BasicElement)
        val color = node.status?.getForeground()
        append(text, if (own == null) SimpleTextAttributes.GRAYED_ATTRIBUTES
                     else if (color == null) SimpleTextAttributes.REGULAR_ATTRIBUTES
                     else SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, color))
      }
    }
  }
}
