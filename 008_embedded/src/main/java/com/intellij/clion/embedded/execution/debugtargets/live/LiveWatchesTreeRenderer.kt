/*
 * Renders a live watches tree node by its name and shows the item's icon only on leaves; a value
 * that is not a LiveWatchesItem makes the cast fail.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.ui.ColoredTreeCellRenderer
import javax.swing.JTree

class LiveWatchesTreeRenderer : ColoredTreeCellRenderer() {
  override fun customizeCellRenderer(
    tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean
  ) {
    val item = value as LiveWatchesItem
    append(item.name)
    if (leaf)
      icon = item.icon
  }
}
