/*
 * An abstract debugger view that draws execution stacks as a graph in a panel with a toolbar and a
 * context menu, and offers zoom, pan, collapse and selection operations on it. A subclass calls
 * initialize() to wire the graph view, edit mode, actions, shortcuts and data provider. It then
 * calls resume() with a builder that fills the graph. resume lays the graph out through the
 * subclass's doLayout and applies any given selection. pause() records a timestamp, so that a
 * resume soon after it keeps the current viewport. stop() makes isReady false, after which zooming
 * is refused. getData publishes the view and its hovered stacks to actions.
 */
package com.intellij.xdebugger.impl.parallelStacks.base.view

import com.intellij.ide.ActivityTracker
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPopupMenu
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.ExperimentalUI
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.impl.parallelStacks.base.actions.MoveAction
import com.intellij.xdebugger.impl.parallelStacks.base.actions.ResizeToActualSizeAction
import com.intellij.xdebugger.impl.parallelStacks.base.actions.ResizeToFitContentAction
import com.intellij.xdebugger.impl.parallelStacks.base.actions.ToggleCollapseGraphAction
import com.intellij.xdebugger.impl.parallelStacks.base.actions.ZoomInAction
import com.intellij.xdebugger.impl.parallelStacks.base.actions.ZoomOutAction
import com.intellij.xdebugger.impl.parallelStacks.base.actions.ZoomToActiveFrameAction

import java.awt.event.KeyEvent
import java.awt.geom.Point2D
import java.awt.geom.Rectangle2D

import org.jetbrains.annotations.Nls

import z.F.FK
import z.F.YS
import z.F.kq
import z.F.lH

abstract class ParallelStacksView<TSelection: Any>(protected val session: XDebugSession) : DataProvider, Disposable.Default {
  protected val graph = lH()
  protected val graphView = UpdatableGraph2DView(graph, this)
  private val mainPanel = ParallelStacksViewPanel()
  /**
   * Time of the last pause() call. resume compares it with MAX_KEEP_POSITION_MILLIS, and the
   * initial zero means a first resume keeps its position only when forced.
   */
  private var lastPauseMillis = 0L

  /**
   * Written only by changeSelection, so it stays null until a subclass chooses a selection.
   */
  protected var selection: TSelection? = null
    private set

  /**
   * Starts as true. expandGraph and collapseGraph flip it and lay the graph out again while
   * keeping the viewport.
   */
  var isGraphCollapsed: Boolean = true
    private set

  /**
   * Starts as true, so isReady stays false until the first resume has laid the graph out.
   */
  var isStopped: Boolean = true
    private set

  /**
   * @return stacks under the cursor, offered as selected stacks
   * @see XExecutionStack.SELECTED_STACKS
   */
  abstract fun getHoveredStacks(): List<XExecutionStack>?

  fun getMainComponent(): ParallelStacksViewPanel = mainPanel

  /**
   * The isReady check inside canBeZoomedIn makes the zoom shortcuts do nothing while the session
   * runs or after stop().
   */
  fun zoomIn() {
    if (!canBeZoomedIn()) {
      return
    }
    graphView.zoomIn()
  }

  fun zoomOut() {
    if (!canBeZoomedOut()) {
      return
    }
    graphView.zoomOut()
  }

  /**
   * Each node realizer receives the new selection and decides its own activity, and each edge
   * realizer is then refreshed. Nodes or edges that have no parallel-stacks realizer are skipped
   * by the safe call.
   */
  protected fun changeSelection(selection: TSelection) {
    this.selection = selection

    graph.nodes().asSequence().forEach {
      graph.getParallelStacksRealizerOf(it)?.updateActivity(selection)
    }

    graph.edges().asSequence().forEach {
      graph.getParallelStacksRealizer(it)?.updateActivity()
    }

    mainPanel.repaint()
  }

  fun canBeZoomedIn(): Boolean = isReady && graphView.canBeZoomedIn()

  fun canBeZoomedOut(): Boolean = isReady && graphView.canBeZoomedOut()

  fun isDefaultZoom(): Boolean = graphView.isDefaultZoom()

  fun setDefaultZoom() {
    graphView.setDefaultZoom()
  }

  fun moveTo(deltaX: Int, deltaY: Int) {
    graphView.moveTo(deltaX, deltaY)
  }

  fun resizeToFitContent() {
    graphView.resizeToFitContent()
  }

  /**
   * Needs a suspended session, a view that is not stopped, and a false graph.z(), which is the
   * same check that makes layoutGraph return early.
   */
  val isReady: Boolean
    get() = session.isSuspended && !isStopped && !graph.z()

  fun expandGraph() {
    if (!isGraphCollapsed) {
      return
    }
    isGraphCollapsed = false
    layoutGraph(true)
  }

  fun collapseGraph() {
    if (isGraphCollapsed) {
      return
    }
    isGraphCollapsed = true
    layoutGraph(true)
  }

  /**
   * Uses the subclass's active realizer, or the fallback from findActiveFrameRealizer when the
   * subclass returns null.
   */
  fun zoomToActiveFrame() {
    zoomToRealizer(findActiveFrameRealizer())
    graphView.z()
  }

  fun pause() {
    lastPauseMillis = System.currentTimeMillis()
    mainPanel.repaint()
  }

  fun stop() {
    isStopped = true
    graphView.graph.T()
    graphView.z()
  }

  /**
   * After doLayout, the view bounds are recomputed from the visible nodes. With keepPosition, the
   * view's current point g() is passed back through setBoundedViewPoint2D. Otherwise the view
   * zooms to the active frame and stores its T()/W() as the active point. ActivityTracker.inc()
   * prompts the action system to refresh its presentations, such as the enabled state of the zoom
   * buttons.
   */
  fun layoutGraph(keepPosition: Boolean) {
    if (graph.z()) return

    doLayout(keepPosition)
    graphView.setBounds(computeGraphBounds())
    if (keepPosition) {
      graphView.setBoundedViewPoint2D(graphView.g().x, graphView.g().y)
    }
    else {
      val activeRealizer = findActiveFrameRealizer()
      zoomToRealizer(activeRealizer)
      graphView.activePoint = Point2D.Double(activeRealizer.T(), activeRealizer.W())
    }

    ActivityTracker.getInstance().inc()
  }

  /**
   * A single shared action group is wrapped twice, once for the toolbar and once for the popup, so
   * that each gets its own extra action ids. The edit mode is attached through graphView.g(this)
   * before it is activated. Registering this object as the data provider of mainPanel is what lets
   * actions reach getData.
   */
  protected fun initialize() {
    customizeGraphView(graphView)
    createEditMode(graphView).apply {
      // switch off every option of the edit mode
      t(false)
      O(false)
      y(false)
      U(false)
      A(false)
      W(false)
      K(false)
      D(false)
      F(false)
      r(false)
      T(false)
      graphView.g(this)
      activate(true)
    }

    val actionGroup = createActionGroup()
    val toolbarActionGroup = DefaultActionGroup(actionGroup)
    toolbarActionGroup.addAll(ActionManager.getInstance().getAction("XDebugger.ParallelStacks.ToolBar.Extra"))
    val actionToolbar = createToolbar(toolbarActionGroup)

    val popupActionGroup = DefaultActionGroup(actionGroup)
    popupActionGroup.addAll(ActionManager.getInstance().getAction("XDebugger.ParallelStacks.Popup.FreezeThreadGroup"))
    popupActionGroup.addAll(ActionManager.getInstance().getAction("XDebugger.ParallelStacks.Popup.Extra"))
    val popupMenu = createPopupMenu(popupActionGroup)

    graphView.componentPopupMenu = popupMenu.component

    mainPanel.addGraph(graphView)
    mainPanel.addToolbar(actionToolbar)

    DataManager.registerDataProvider(mainPanel, this)
  }

  /**
   * Shortcuts are registered on mainPanel, so they work only while focus is inside it. Most
   * actions get two shortcuts, one for the numpad key and one for the main-keyboard key, for
   * example control ADD and control EQUALS. The arrow keys map to MoveAction with unit deltas.
   */
  private fun createActionGroup(): DefaultActionGroup {
    val zoomInAction = ZoomInAction()
    val zoomOutAction = ZoomOutAction()
    val resizeToActualSizeAction = ResizeToActualSizeAction()
    val resizeToFitContentAction = ResizeToFitContentAction()
    val toggleCollapseGraphAction = ToggleCollapseGraphAction()
    val zoomToActiveFrameAction = ZoomToActiveFrameAction()
    val moveRightAction = MoveAction(1, 0)
    val moveLeftAction = MoveAction(-1, 0)
    val moveDownAction = MoveAction(0, 1)
    val moveUpAction = MoveAction(0, -1)

    zoomInAction.registerCustomShortcutSet(
      CustomShortcutSet(KeyboardShortcut.fromString("control ADD"), KeyboardShortcut.fromString("control EQUALS")), mainPanel)
    zoomOutAction.registerCustomShortcutSet(
      CustomShortcutSet(KeyboardShortcut.fromString("control SUBTRACT"), KeyboardShortcut.fromString("control MINUS")), mainPanel)
    resizeToActualSizeAction.registerCustomShortcutSet(
      CustomShortcutSet(KeyboardShortcut.fromString("control DIVIDE"), KeyboardShortcut.fromString("control SLASH")), mainPanel)
    resizeToFitContentAction.registerCustomShortcutSet(
      CustomShortcutSet(KeyboardShortcut.fromString("control 0"), KeyboardShortcut.fromString("control NUMPAD0")), mainPanel)
    toggleCollapseGraphAction.registerCustomShortcutSet(
      CustomShortcutSet(KeyboardShortcut.fromString("control alt MULTIPLY"), KeyboardShortcut.fromString("control alt 8")), mainPanel)
    zoomToActiveFrameAction.registerCustomShortcutSet(
      CustomShortcutSet(KeyboardShortcut.fromString("control SPACE")), mainPanel)
    moveRightAction.registerCustomShortcutSet(KeyEvent.VK_RIGHT, 0, mainPanel)
    moveLeftAction.registerCustomShortcutSet(KeyEvent.VK_LEFT, 0, mainPanel)
    moveDownAction.registerCustomShortcutSet(KeyEvent.VK_DOWN, 0, mainPanel)
    moveUpAction.registerCustomShortcutSet(KeyEvent.VK_UP, 0, mainPanel)

    val actionGroup = DefaultActionGroup(
      zoomInAction,
      zoomOutAction,
      resizeToActualSizeAction,
      resizeToFitContentAction,
      zoomToActiveFrameAction,
      Separator(),
      toggleCollapseGraphAction,
      moveRightAction,
      moveLeftAction,
      moveDownAction,
      moveUpAction)

    // The frames toolbar group is appended only in the classic UI, and only when the new debugger
    // tool window layout is disabled in the registry.
    if (!ExperimentalUI.isNewUI() && !Registry.`is`("debugger.new.tool.window.layout")) {
      val frames = ActionManager.getInstance().getAction("XDebugger.Frames.TopToolbar")
      actionGroup.addAll(frames)
    }
    return actionGroup
  }

  /**
   * The default edit mode is built on graphView. Subclasses may override this to supply their own.
   */
  protected open fun createEditMode(graph2DView: FK): ParallelStacksEditMode = ParallelStacksEditMode(graphView)

  /**
   * Sets the view background from PARALLEL_STACKS_BACKGROUND_COLOR through a YS wrapper and
   * installs ParallelStacksGraphRenderer.
   */
  protected open fun customizeGraphView(graph2DView: FK) {
    graph2DView.z(true)
    graph2DView.z(YS(graph2DView).apply {
      z(ParallelStacksColors.PARALLEL_STACKS_BACKGROUND_COLOR)
    })
    graph2DView.z(ParallelStacksGraphRenderer())
  }

  /**
   * As an example, with a pause at 10000 ms, a resume at 11500 gives 1500 < 2000, so the viewport
   * is kept. A resume at 12500 gives 2500, so the view recenters on the active frame. isStopped is
   * cleared only after layout, and the selection is applied after the builder has created the new
   * realizers.
   */
  protected fun resume(forceKeepPosition: Boolean, selection: TSelection? = null, graphBuilder: () -> Unit) {
    val currentTimeMillis = System.currentTimeMillis()
    val keepPosition = forceKeepPosition || currentTimeMillis - lastPauseMillis < MAX_KEEP_POSITION_MILLIS

    graph.T()
    graphBuilder.invoke()
    layoutGraph(keepPosition)
    isStopped = false
    if (selection != null) {
      changeSelection(selection)
    }
    graphView.apply {
      revalidate()
      repaint()
    }

  }

  @Nls
  open fun getEmptyText(): String {
    return ""
  }

  protected abstract fun getActiveFrameRealizer(): kq?

  protected abstract fun doLayout(keepPosition: Boolean)

  /**
   * Takes the union of the visible nodes, using z()/w() as the origin and z()+g()/w()+l() as the
   * far edge, and skips InvisibleNodeRealizer nodes. When no visible node exists, the infinities
   * remain, and width and height become negative infinity.
   */
  private fun computeGraphBounds(): Rectangle2D {
    var minX = Double.POSITIVE_INFINITY
    var minY = Double.POSITIVE_INFINITY
    var maxX = Double.NEGATIVE_INFINITY
    var maxY = Double.NEGATIVE_INFINITY
    for (nodeCursor in graph.nodes().asSequence()) {
      val realizer = graph.getRealizer(nodeCursor)
      if (realizer is InvisibleNodeRealizer) {
        continue
      }
      minX = Math.min(minX, realizer.z())
      minY = Math.min(minY, realizer.w())
      maxX = Math.max(maxX, realizer.z() + realizer.g())
      maxY = Math.max(maxY, realizer.w() + realizer.l())
    }
    return Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY)
  }

  protected fun zoomToRealizer(realizer: kq) {
    graphView.zoomToRealizer(realizer)
  }

  /**
   * Falls back to the realizer of the node returned by graph.nodes().z() when the subclass reports
   * no active frame.
   */
  private fun findActiveFrameRealizer(): kq = getActiveFrameRealizer() ?: graph.getRealizer(graph.nodes().z())

  private fun createToolbar(actionGroup: ActionGroup): ActionToolbar {
    return ActionManager.getInstance().createActionToolbar("toolbar", actionGroup, true).apply {
      targetComponent = mainPanel
    }
  }

  private fun createPopupMenu(actionGroup: ActionGroup): ActionPopupMenu {
    return ActionManager.getInstance().createActionPopupMenu(PARALLEL_STACKS_POPUP, actionGroup)
  }

  /**
   * Answers PARALLEL_STACKS_VIEW with this view and SELECTED_STACKS with the stacks under the
   * cursor. Any other key gets null.
   */
  override fun getData(dataId: String): Any? {
    if (PARALLEL_STACKS_VIEW.`is`(dataId)) {
      return this
    }
    if (XExecutionStack.SELECTED_STACKS.`is`(dataId)) {
      return getHoveredStacks()
    }
    return null
  }

  companion object {
    /**
     * Actions use this key to find the view from their data context.
     */
    val PARALLEL_STACKS_VIEW: DataKey<ParallelStacksView<*>> = DataKey.create("PARALLEL_STACKS_VIEW")
  }
}

internal const val NODE_CORNER_RADIUS: Float = 10.0f
internal const val ACTIVE_BORDER_THICKNESS: Float = 3.0f

/**
 * A resume within this many milliseconds of the last pause keeps the viewport instead of
 * recentering.
 */
private const val MAX_KEEP_POSITION_MILLIS: Long = 2000L
private const val PARALLEL_STACKS_POPUP: String = "ParallelStacksPopup"
