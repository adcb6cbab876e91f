/*
 * Renders each FrameInfo as text: the frame draws itself into the renderer, capped at the table's
 * character limit, and any full-row content provider it returns is registered with the table for
 * that row.
 */
package com.intellij.xdebugger.impl.parallelStacks.threads.view.table

import com.intellij.xdebugger.impl.parallelStacks.base.view.table.DataColumn
import com.intellij.xdebugger.impl.parallelStacks.threads.FrameInfo

class ThreadsViewDataColumn : DataColumn<FrameInfo>() {
  /**
   * One renderer instance is shared by every cell of the column.
   */
  private val renderer = Renderer()
  override fun getRenderer(): DataColumnCellRenderer<*, FrameInfo> = renderer

  private class Renderer : DataColumnCellRenderer<ThreadsViewFramesTable, FrameInfo>() {
    override fun customizeCellRenderer(
      table: ThreadsViewFramesTable,
      value: FrameInfo,
      selected: Boolean,
      hasFocus: Boolean,
      row: Int,
      column: Int,
    ) {
      super.customizeCellRenderer(table, value, selected, hasFocus, row, column)

      val maxNonCroppedCharacters = table.maxNonCroppedCharacters
      val fullRowContentProvider = value.customizePresentation(this, maxNonCroppedCharacters)
      // Cleared after customizePresentation, so this column shows text only even if the
      // presentation set an icon.
      icon = null

      // A row gets a provider only when the frame returns one.
      if (fullRowContentProvider != null) {
        table.setRowFullContentProvider(row, fullRowContentProvider)
      }
    }
  }
}
