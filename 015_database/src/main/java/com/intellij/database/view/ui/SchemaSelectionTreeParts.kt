package com.intellij.database.view.ui

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DbPresentation
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.util.Key
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.tree.TreePathBackgroundSupplier
import com.intellij.ui.treeStructure.Tree
import java.awt.Graphics
import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

/** The client property of the panel that holds its [DatabaseSchemaSelectionTree]. */
internal val TREE_KEY: Key<DatabaseSchemaSelectionTree> = Key.create("DatabaseSchemaSelectionTree")

/** The tree of [DatabaseSchemaSelectionTree]: paints each row over the background its color supplier gives (a data source's color). */
internal class MyInnerTree : Tree() {
  private var colorSupplier: TreePathBackgroundSupplier? = null

  fun setColorSupplier(supplier: TreePathBackgroundSupplier?) {
    colorSupplier = supplier
    repaint()
  }

  override fun paintComponent(g: Graphics) {
    val supplier = colorSupplier
    if (supplier != null) {
      for (row in 0 until rowCount) {
        val path = getPathForRow(row) ?: continue
        val color = supplier.getPathBackground(path, row) ?: continue
        val bounds = getRowBounds(row) ?: continue
        g.color = color
        g.fillRect(0, bounds.y, width, bounds.height)
      }
    }
    super.paintComponent(g)
  }
}

/** Shows a group by its last part, a data source by its name, a schema by its kind's icon and name. */
internal class SchemaSelectionCellRenderer(@Suppress("UNUSED_PARAMETER") selectionTree: DatabaseSchemaSelectionTree) : ColoredTreeCellRenderer() {
  override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
    when (val obj = (value as? DefaultMutableTreeNode)?.userObject) {
      is LocalDataSource -> append(obj.name)
      is BasicElement -> {
        setIcon(DbPresentation.getIcon(obj.kind))
        append(obj.name)
      }
      is String -> append(obj.substringAfterLast('/'))
    }
  }
}

/** Turns the tree's filter on and off: on, only the chosen DBMSes' data sources and their introspected schemas show. */
internal class FilterAction(private val tree: DatabaseSchemaSelectionTree, text: Supplier<String>, icon: Icon) : ToggleAction(text, icon) {
  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  override fun isSelected(e: AnActionEvent) = tree.filtered

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    tree.filtered = state
    tree.rebuildTree()
  }
}
