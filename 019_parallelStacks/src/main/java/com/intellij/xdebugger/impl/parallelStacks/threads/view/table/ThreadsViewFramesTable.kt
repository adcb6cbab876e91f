/*
 * Frames table of a thread node that can show a wide hint over the graph. When the mouse moves to
 * a different row or is pressed, the hint is rebuilt from the row's full-content provider, which
 * the data column's renderer registers while painting. The old hint is repainted away before the
 * new one is placed and repainted in turn. paintOnGraph then draws the hint through a scaled and
 * translated copy of the graphics, and leaving the table removes it.
 */
package com.intellij.xdebugger.impl.parallelStacks.threads.view.table

import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.impl.parallelStacks.base.view.FullRowContentProvider
import com.intellij.xdebugger.impl.parallelStacks.base.view.ParallelStacksColors
import com.intellij.xdebugger.impl.parallelStacks.base.view.UpdatableGraph2DView
import com.intellij.xdebugger.impl.parallelStacks.base.view.table.ParallelStacksFrameTable
import com.intellij.xdebugger.impl.parallelStacks.base.view.table.ParallelStacksTableModel
import com.intellij.xdebugger.impl.parallelStacks.threads.FrameInfo
import com.intellij.xdebugger.impl.parallelStacks.threads.view.ThreadsViewNodeRealizer
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.geom.Rectangle2D
import kotlin.math.max

class ThreadsViewFramesTable private constructor(tableModel: ParallelStacksTableModel<FrameInfo>,
                                                 val realizer: ThreadsViewNodeRealizer,
                                                 graphView: UpdatableGraph2DView)
  : ParallelStacksFrameTable<FrameInfo>(tableModel, realizer, graphView) {
  /**
   * Keyed by row index and filled during cell rendering, so a row has no provider until it has
   * been rendered.
   */
  private val fullRowContentProvider = mutableMapOf<Int, FullRowContentProvider>()

  companion object {
    fun create(realizer: ThreadsViewNodeRealizer, graphView: UpdatableGraph2DView): ThreadsViewFramesTable {
      // Column 0 is the icon column and column 1 the data column; the hint code below relies on
      // column 1.
      val columns = arrayOf(ThreadsViewIconColumn(), ThreadsViewDataColumn())
      val model = ParallelStacksTableModel(columns, realizer.data.frames, 0)
      val table = ThreadsViewFramesTable(model, realizer, graphView)
      table.initialize()
      return table
    }
  }

  override fun selectItem(item: FrameInfo) {
    realizer.selectFrame(item)
  }

  /**
   * Null whenever no hint is showing.
   */
  private var wideFrameHint: WideFrameHint? = null

  private fun getRowContentProvider(rowIndex: Int): FullRowContentProvider? = fullRowContentProvider[rowIndex]

  fun setRowFullContentProvider(rowIndex: Int, provider: FullRowContentProvider) {
    fullRowContentProvider[rowIndex] = provider
  }

  override fun paintOnGraph(graphics: Graphics) {
    wideFrameHint?.let { paintWideFrameHint(it, graphics) }
  }


  override fun updateUI() {
    super.updateUI()
    wideFrameHint?.updateUI()
  }

  override fun mouseLeft() {
    super.mouseLeft()
    clearWideFrameHint()
  }

  override fun mousePressed(point: Point) {
    super.mousePressed(point)
    setWideFrameHintIndex(rowAtPoint(point), true)
  }

  override fun mouseMoved(point: Point) {
    // Read before the base handler so the comparison uses the row from before this move; the hint
    // is rebuilt only when the row changes.
    val rowUnderMouse = rowUnderMouseIndex
    super.mouseMoved(point)
    val row = rowAtPoint(point)
    if (rowUnderMouse != row) {
      setWideFrameHintIndex(row)
    }
  }

  private fun clearWideFrameHint() {
    // Repaints before dropping the hint so the area it covered gets redrawn.
    repaintWideFrameHint()
    wideFrameHint = null
  }

  private fun repaintWideFrameHint() {
    wideFrameHint?.let { graphView.g(it.worldBounds) }
  }

  private fun setWideFrameHintIndex(rowIndex: Int, isPressed: Boolean = false) {
    // The old hint is always cleared; a row outside the model, such as -1 from rowAtPoint, or a
    // row without a provider leaves no hint.
    clearWideFrameHint()
    val rowCount = model.rowCount
    if (rowIndex < 0 || rowIndex >= rowCount) return
    val rowContentProvider = getRowContentProvider(rowIndex) ?: return
    val content = rowContentProvider.content
    val rect = getCellRect(rowIndex, 1, true)
    // Only the last row is shifted down by half a scaled pixel; every other row gets 0.
    val lastRowGap =
      if (rowIndex == rowCount - 1) JBUI.pixScale(0.5f).toDouble() else 0.0

    // Drawn in the selected style when the row is selected or the hint comes from a press, and at
    // least as wide as the data column's maximum width.
    wideFrameHint = WideFrameHint(realizer.z() + rect.x + x,
                                  realizer.w() + rect.y + y + lastRowGap,
                                  content,
                                  selectedRow == rowIndex || isPressed,
                                  columnModel.getColumn(1).maxWidth)

    repaintWideFrameHint()
  }

  private fun paintWideFrameHint(hint: WideFrameHint, g: Graphics) {
    // Works on a copy that is disposed in finally, so the scale and translation never reach the
    // caller's graphics, even on the early return.
    val clone = g.create()
    try {
      if (clone !is Graphics2D) return
      val scale = graphView.z()
      clone.scale(scale, scale)
      clone.translate(hint.x - graphView.g().x, hint.y - graphView.g().y)
      hint.paint(clone)
    }
    finally {
      clone.dispose()
    }
  }

  /**
   * Fixed position plus a colored text component sized once at construction.
   */
  class WideFrameHint(val x: Double,
                      val y: Double,
                      attributedText: List<Pair<String, SimpleTextAttributes>>,
                      isSelected: Boolean,
                      minWidth: Int) {
    private val component = SimpleColoredComponent().apply {
      background = if (isSelected) ParallelStacksColors.ITEM_SELECTED_COLOR else ParallelStacksColors.HOVERED_OVER_COLOR
      for ((text, attr) in attributedText) {
        // Selected hints take the table selection foreground; otherwise null keeps each fragment's
        // own color, and style -1 keeps its style.
        val fg = if (isSelected) UIUtil.getTableSelectionForeground(true) else null
        append(text, attr.derive(-1, fg, null, null))
      }
      // Width is the larger of minWidth and the text width: text 80 wide with minWidth 120 gives
      // 120, text 200 wide gives 200.
      preferredSize.setSize(max(minWidth, preferredSize.width), preferredSize.height)
      size = preferredSize
    }

    fun updateUI() {
      component.updateUI()
    }


    fun paint(g: Graphics) {
      component.paint(g)
    }

    /**
     * Rebuilt from x, y and the component's preferred size on each read; used as the repaint
     * region.
     */
    val worldBounds: Rectangle2D
      get() = Rectangle2D.Double(x, y, component.preferredSize.width.toDouble(), component.preferredSize.height.toDouble())
  }
}
