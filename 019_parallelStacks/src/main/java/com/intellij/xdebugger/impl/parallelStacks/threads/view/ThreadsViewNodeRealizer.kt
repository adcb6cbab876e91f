/*
 * Builds the graph node for one group of frames in the parallel threads view: a header and a
 * frames table stacked inside a bordered panel. The companion factory constructs the node and then
 * calls initialize. Whether the node is active depends on whether the view's selected thread id
 * belongs to one of its stacks. Hovering reports the node's stacks to the view, leaving clears
 * them, and frame selection from the table is forwarded to the view.
 */
package com.intellij.xdebugger.impl.parallelStacks.threads.view

import com.intellij.ui.components.JBLabel
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.impl.parallelStacks.base.view.FramelessPanel
import com.intellij.xdebugger.impl.parallelStacks.base.view.JBRoundedLineBorder
import com.intellij.xdebugger.impl.parallelStacks.base.view.ParallelStacksColors
import com.intellij.xdebugger.impl.parallelStacks.base.view.ParallelStacksNodeComponent
import com.intellij.xdebugger.impl.parallelStacks.base.view.ParallelStacksNodeRealizer
import com.intellij.xdebugger.impl.parallelStacks.base.view.UpdatableGraph2DView
import com.intellij.xdebugger.impl.parallelStacks.threads.FrameInfo
import com.intellij.xdebugger.impl.parallelStacks.threads.MultipleFramesNode
import com.intellij.xdebugger.impl.parallelStacks.threads.StackWithId
import com.intellij.xdebugger.impl.parallelStacks.threads.view.table.ThreadsViewFramesTable
import net.miginfocom.swing.MigLayout
import z.F.kq
import java.awt.BorderLayout
import javax.swing.JPanel

class ThreadsViewNodeRealizer private constructor(val stacks: List<XExecutionStack>,
                                                  val data: MultipleFramesNode,
                                                  session: XDebugSession,
                                                  private val threadsView: ParallelThreadsView,
                                                  graphView: UpdatableGraph2DView) : ParallelStacksNodeRealizer(session, graphView, threadsView) {
  /**
   * The constructor is private, so create is the way in, and initialize runs only after every
   * property, including the threadsView returned by getParallelStacksView, has been assigned.
   */
  companion object {
    fun create(session: XDebugSession,
               stacks: List<XExecutionStack>,
               data: MultipleFramesNode,
               graph2DView: UpdatableGraph2DView,
               parentView: ParallelThreadsView
    ): ThreadsViewNodeRealizer =
      ThreadsViewNodeRealizer(stacks, data, session, parentView, graph2DView).also(ThreadsViewNodeRealizer::initialize)
  }

  override fun getParallelStacksView() = threadsView

  fun selectFrame(frameInfo: FrameInfo) {
    parallelStacksView.selectFrame(frameInfo)
  }

  /**
   * True when the node is active and the view's active thread id is absent from
   * data.nextThreadIds; for example, active thread 7 with nextThreadIds {3, 5} gives true, while
   * {7} gives false.
   */
  fun isLastActiveNode(): Boolean = isActive && !data.nextThreadIds.contains(parallelStacksView.activeThreadId)

  /**
   * Linear scan over the node's stacks, false when the node has none.
   */
  fun hasThread(threadId: Long): Boolean = data.stacks.any { it.threadId == threadId }

  override fun createCopy(realizer: kq?): kq? {
    val otherRealizer = realizer as? ThreadsViewNodeRealizer ?: return null
    // Returns null when the argument is null or of another realizer type; only data goes through
    // copy(), and the other arguments are passed as they are.
    return Companion.create(otherRealizer.session, otherRealizer.stacks, otherRealizer.data.copy(),
                            otherRealizer.graphView, otherRealizer.parallelStacksView)
  }

  /**
   * The selection is compared against thread ids, and the sequence stops at the first match.
   */
  override fun checkIfActive(selection: Long): Boolean = data.stacks.asSequence().map(StackWithId::threadId).contains(selection)

  /**
   * The header and table are returned as the node's components and are also placed inside the
   * returned panel, header first.
   */
  override fun createComponentsAndPanel(): Pair<List<ParallelStacksNodeComponent>, JPanel> {
    val framesTable = ThreadsViewFramesTable.create(this, graphView)
    val header = ThreadsViewNodeHeader(this, parallelStacksView, graphView, session)
    val panel = createPanel(header, header.descriptionLabel, framesTable)
    return listOf(header, framesTable) to panel
  }

  private fun createPanel(
    header: JBLabel,
    descriptionLabel: JBLabel?,
    framesTable: JBTable,
  ): JPanel {
    // No insets or gaps; the header grows across the width and wraps, so a description label, when
    // present, lands on the next row.
    val headerPanel = FramelessPanel(MigLayout("fillx, ins 0, gap 0"))
      .withBorder(JBUI.Borders.empty(2))
      .withBackground(ParallelStacksColors.HEADER_BACKGROUND_COLOR)
      .also {
        it.add(header, "growx, wrap")
        descriptionLabel?.let(it::add)
      }

    // Header strip on top, frames table filling the rest, with an inactive rounded border.
    return FramelessPanel().withBorder(JBRoundedLineBorder.createInactive()).apply {
      add(headerPanel, BorderLayout.NORTH)
      add(framesTable, BorderLayout.CENTER)
    }
  }

  override fun mouseMoved(movedToX: Double, movedToY: Double) {
    super.mouseMoved(movedToX, movedToY)
    // The base handling runs first, then the view learns every stack of this node is hovered.
    parallelStacksView.setHoveredStacksWithId(data.stacks)
  }

  override fun mouseLeft() {
    super.mouseLeft()
    // Passing null clears the hovered stacks that mouseMoved set.
    parallelStacksView.setHoveredStacksWithId(null)
  }

}
