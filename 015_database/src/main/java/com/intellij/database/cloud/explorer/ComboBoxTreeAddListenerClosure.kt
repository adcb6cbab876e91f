/*
 * Adapts tree-model events into a callback: on a NodesChanged event the listener receives the
 * owner's currently selected items, and other event types are ignored.
 */
package com.intellij.database.cloud.explorer

import com.intellij.util.ui.tree.TreeModelAdapter
import javax.swing.event.TreeModelEvent

class ComboBoxTreeAddListenerClosure<T : Any> internal constructor(
  private val listener: (List<T>) -> Unit,
  private val owner: ComboBoxTree<T>
  ) : TreeModelAdapter() {
  override fun process(event: TreeModelEvent, type: TreeModelAdapter.EventType) {
    if (type === TreeModelAdapter.EventType.NodesChanged) {
      listener(owner.getSelectedItems())
    }
  }
}
