/*
 * Renders each device-tree row as the text of the node's user object. Device rows also get a fixed
 * icon, a tooltip with the device description and, if there is a description, that text appended
 * in gray.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.SimpleTextAttributes

import javax.swing.JTree

class DeviceTreeRenderer : ColoredTreeCellRenderer() {
  override fun customizeCellRenderer(tree: JTree, value: Any, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
    // Every node must be a DevicesTreeNode; any other node type makes this cast throw.
    val data = (value as DevicesTreeNode).userObject
    append(data.toString())
    if (data is DevicesTreeNodeData.DeviceData) {
      val device = data.device
      icon = ClionEmbeddedCoreIcons.CustomGdbRunConfiguration
      toolTipText = device.description
      device.description?.let {
        append(" $it", SimpleTextAttributes.GRAY_ATTRIBUTES)
      }
    }
    else {
      // The renderer component is reused for every row, so the tooltip is cleared here to keep a
      // device's description from carrying over to group rows.
      toolTipText = null
    }
  }
}
