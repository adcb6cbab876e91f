/*
 * Icon column for thread frames: its width is that of the thread-at-breakpoint icon, and each
 * row's icon comes from the frame itself, given whether the owning node is the last active node.
 */
package com.intellij.xdebugger.impl.parallelStacks.threads.view.table

import com.intellij.icons.AllIcons
import com.intellij.xdebugger.impl.parallelStacks.base.view.table.IconColumn
import com.intellij.xdebugger.impl.parallelStacks.threads.FrameInfo
import javax.swing.Icon

class ThreadsViewIconColumn : IconColumn<FrameInfo>() {
  private val renderer = Renderer()
  override fun getRenderer(): IconColumnCellRenderer<*, FrameInfo> = renderer
  override fun getIconWidth(): Int = AllIcons.Debugger.ThreadAtBreakpoint.iconWidth

  private class Renderer : IconColumnCellRenderer<ThreadsViewFramesTable, FrameInfo>() {
    /**
     * isLastActiveNode is evaluated again for every rendered cell, so icons follow the view's
     * current active thread.
     */
    override fun getIconForRow(table: ThreadsViewFramesTable, value: FrameInfo): Icon? = value.getIcon(table.realizer.isLastActiveNode())
  }

}
