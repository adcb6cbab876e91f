/*
 * Renders debug target tree nodes. Plain String user objects appear as text only, and every other
 * node gets a name and an icon chosen by whether the editor reports problems.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.ui.ColoredTreeCellRenderer
import icons.ClionExecutionIcons
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

class DebugTargetCellRenderer : ColoredTreeCellRenderer() {
  override fun customizeCellRenderer(tree: JTree, value: Any?,
                                     selected: Boolean,
                                     expanded: Boolean,
                                     leaf: Boolean,
                                     row: Int,
                                     hasFocus: Boolean) {
    val treeNode = value as? DefaultMutableTreeNode
    val userObject = treeNode?.userObject
    val text: String
    var hasProblems = false
    // This branch sets no icon.
    if (userObject is String) {
      append(userObject)
    } else {
      if(userObject is DebugTargetEditorBase) {
        hasProblems = userObject.hasProblems
        text = userObject.currentName()
      } else {
        text = ""
      }
      append(text)
      val icon = if (hasProblems) DebugTargetData.debugTargetBrokenIcon else ClionExecutionIcons.DebugTargetController
      this.icon = icon
    }
  }
}
