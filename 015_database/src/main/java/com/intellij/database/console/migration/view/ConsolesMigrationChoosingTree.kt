/*
 * Builds a checkbox tree for choosing which database consoles to migrate, with consoles grouped
 * under global and project header nodes below a hidden root. Each console leaf starts checked only
 * if the migration info's list for its data source contains it. A checkbox listener then writes
 * each toggle back into that map. The renderer recomputes every node's three-state checkbox
 * through evaluateNodeState, which caches the result in savedState. Double-clicking a row toggles
 * its expansion, and a selection hook reports the chosen console to a caller's listener.
 */
package com.intellij.database.console.migration.view

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.migration.ConsolesMigrationManagerImpl
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.CheckboxTreeListener
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ThreeStateCheckBox
import com.intellij.util.ui.tree.TreeUtil
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JTree
import javax.swing.tree.DefaultTreeModel

internal class ConsolesMigrationChoosingTree(
  migrationInfo: ConsolesMigrationManagerImpl.MigrationInfo,
  rootNode: CheckedTreeNode = CheckBoxNode(DatabaseBundle.message("all.data.sources"), null)
) : CheckboxTree(CheckBoxCellRenderer(), rootNode, CheckboxTreeBase.CheckPolicy(true, true, true, true)) {

  /**
   * Keyed by data source, holding the consoles chosen for it; updateConsoleStatus edits it in
   * place.
   */
  private val consolesToMigrate = migrationInfo.consolesToMigrate
  private val allConsoles = migrationInfo.allConsoles

  init {
    val projectDataSourceNode = CheckBoxNode(DatabaseBundle.message("separator.project.data.sources"), null)
    val globalDataSourceNode = CheckBoxNode(DatabaseBundle.message("separator.global.data.sources"), null)

    allConsoles.entries.forEach { (dataSource, consoles) ->
      val dataSourceNode = DataSourceNode(dataSource.name, dataSource.icon)
      if (dataSource.isGlobal) globalDataSourceNode.add(dataSourceNode)
      else projectDataSourceNode.add(dataSourceNode)
      consoles.sortedBy { it.name }.forEach { console ->
        ConsoleNode(console.nameWithoutExtension, dataSource.icon, console, dataSource).apply {
          // Null when nothing of this data source is chosen yet, which leaves the leaf unchecked.
          val migratedConsoles = consolesToMigrate[dataSource]
          isChecked = migratedConsoles?.contains(console) ?: false
        }.also { dataSourceNode.add(it) }
      }
      //evaluate initial state of data source
      dataSourceNode.evaluateNodeState()
    }
    // A header is added only when it has data sources under it, so an empty group never shows.
    if (globalDataSourceNode.childCount != 0) rootNode.add(globalDataSourceNode)
    if (projectDataSourceNode.childCount != 0) rootNode.add(projectDataSourceNode)

    addCheckboxTreeListener(object : CheckboxTreeListener {
      override fun nodeStateChanged(node: CheckedTreeNode) {
        updateConsoleStatus(node)
      }
    })

    this.model = DefaultTreeModel(rootNode)

    // With the root hidden, the two headers appear as the top-level rows.
    this.isRootVisible = false

    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2) {
          val rowNum = getRowForLocation(e.x, e.y)
          // getRowForLocation gives -1 when the click falls outside every row, such as below the
          // last one.
          if (rowNum != -1) {
            if (isExpanded(rowNum)) collapseRow(rowNum)
            else expandRow(rowNum)
          }
        }
      }
    })

    TreeUtil.expandAll(this)
  }


  private class CheckBoxCellRenderer : CheckboxTreeCellRenderer(false, true) {

    val label = JBLabel()

    init {
      layout = BoxLayout(this, BoxLayout.X_AXIS)
      // Clears the base renderer's children so the row holds checkbox, 4-pixel gap, label,
      // 28-pixel gap and glue, in that order.
      this.removeAll()
      add(threeStateCheckBox)
      add(Box.createHorizontalStrut(JBUI.scale(4)))
      add(label)
      add(Box.createHorizontalStrut(JBUI.scale(28)))
      add(Box.createHorizontalGlue())
      // Caps the checkbox at its preferred size so BoxLayout does not stretch it; the glue takes
      // the spare width.
      threeStateCheckBox.maximumSize = myCheckbox.preferredSize
    }

    override fun customizeRenderer(
      tree: JTree,
      value: Any,
      selected: Boolean,
      expanded: Boolean,
      leaf: Boolean,
      row: Int,
      hasFocus: Boolean
    ) {
      (value as? CheckBoxNode)?.let { node ->
        threeStateCheckBox.isVisible = true
        threeStateCheckBox.isFocusable = true

        // Recomputing on each paint keeps a parent's mixed state current after its children are
        // toggled.
        node.savedState = node.evaluateNodeState()
        threeStateCheckBox.state = node.savedState!!
        label.text = node.label
        label.icon = node.icon
        label.maximumSize = label.preferredSize
      }
    }
  }

  private fun updateConsoleStatus(node: CheckedTreeNode) {
    // Only console leaves stand for files; toggles on header or data-source nodes are ignored
    // here.
    val consoleNode = node as? ConsoleNode ?: return
    val dataSource = consoleNode.dataSource

    // Checking a console of a data source with no entry creates a new list holding it; unchecking
    // removes it but keeps the list, possibly empty.
    if (consoleNode.isChecked) {
      consolesToMigrate
        .getOrPut(dataSource, ::ArrayList)
        .add(consoleNode.consoleVirtualFile)
    }
    else consolesToMigrate[dataSource]?.remove(consoleNode.consoleVirtualFile)
  }

  fun addConsoleSelectionListener(listener: ConsoleSelectedListener) {
    // The cast assumes a console's parent is a CheckBoxNode, whose label is passed as the
    // data-source name.
    addTreeSelectionListener {
      (it.path.lastPathComponent as? ConsoleNode)?.let { selectedNode ->
        listener.onConsoleSelected((selectedNode.parent as CheckBoxNode).label, selectedNode.label, selectedNode.consoleVirtualFile)
      }
    }
  }

  interface ConsoleSelectedListener {
    fun onConsoleSelected(dataSourceName: String, fileName: String, consoleVirtualFile: VirtualFile)
  }

}

/**
 * Leaves follow isChecked. A parent with both checked and unchecked direct children is DONT_CARE.
 * For example, consoles a checked and b unchecked make their data source mixed. Otherwise it is
 * mixed if any child cached DONT_CARE, selected if all children are checked, else not selected.
 */
private fun CheckBoxNode.evaluateNodeState(): ThreeStateCheckBox.State {
  val children = this.children().toList()
  return when {
    childCount == 0 && isChecked -> ThreeStateCheckBox.State.SELECTED
    childCount == 0 && !isChecked -> ThreeStateCheckBox.State.NOT_SELECTED
    children.any { it is CheckBoxNode && !it.isChecked } && children.any { it is CheckBoxNode && it.isChecked } -> {
      savedState = ThreeStateCheckBox.State.DONT_CARE
      ThreeStateCheckBox.State.DONT_CARE
    }
    // Reads the child's savedState from an earlier evaluation, so this only reflects children that
    // have already been evaluated.
    children.any { it is CheckBoxNode && it.savedState == ThreeStateCheckBox.State.DONT_CARE } -> ThreeStateCheckBox.State.DONT_CARE
    children.all { it is CheckBoxNode && it.isChecked } -> ThreeStateCheckBox.State.SELECTED
    else -> ThreeStateCheckBox.State.NOT_SELECTED
  }.also { savedState = it }
}
