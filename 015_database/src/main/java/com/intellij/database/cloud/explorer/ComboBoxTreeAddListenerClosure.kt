package com.intellij.database.cloud.explorer

import com.intellij.util.ui.tree.TreeModelAdapter
import javax.swing.event.TreeModelEvent
import javax.swing.tree.TreeNode

class ComboBoxTreeAddListenerClosure internal constructor(
  private val listener: (List<TreeNode>) -> Unit,
  private val owner: ComboBoxTree
  ) : TreeModelAdapter() {
  /**
   * Only node changes (such as check state) report the selection; inserts, removals and structure
   * changes are ignored.
   */
  override fun process(event: TreeModelEvent, type: TreeModelAdapter.EventType) {
    if (type === TreeModelAdapter.EventType.NodesChanged) {
      listener(owner.selectedItems)
    }
  }
}
