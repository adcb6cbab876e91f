/*
 * Displays a graph in a component with scroll bars always turned off, and keeps the visible
 * position inside the content rectangle held in bounds, widened by ZOOM_TO_FIT_MARGIN_RATIO. Zoom
 * requests go to a ZoomHandler, which sets the new value through l and then calls
 * setBoundedViewPoint2D. Every reposition (resize, drag, keyboard move, fit) ends in
 * setBoundedViewPoint2D, which also enforces the minimum zoom for the size it is given. Painting
 * draws the empty-status text and then each node realizer on top of the base graph.
 */
package com.intellij.xdebugger.impl.parallelStacks.base.view

import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StatusText
import com.intellij.xdebugger.impl.parallelStacks.base.view.ZoomHandler.Companion.ZOOM_TO_FIT_MARGIN_RATIO
import z.F.FK
import z.F.kq
import z.F.lH
import java.awt.Graphics
import java.awt.Point
import java.awt.geom.Point2D
import java.awt.geom.Rectangle2D
import kotlin.math.max
import kotlin.math.min

/**
 * Base pan distance for moveTo, divided by z() before pixel scaling: with z() at 2.0 the step is
 * 50 before JBUI.pixScale.
 */
private const val MOVE_STEP = 100f

internal class UpdatableGraph2DView(
  val graph: lH,
  val parentView: ParallelStacksView<*>
) : FK(graph), ComponentWithEmptyText {

  /**
   * Shown only while parentView is not stopped and graph.z() is true.
   */
  private val statusText: StatusText = object : StatusText(this) {
    override fun isStatusVisible(): Boolean = !parentView.isStopped && graph.z()
  }

  /**
   * Content rectangle used for clamping and fitting; while it is empty, setBoundedViewPoint2D
   * centers the view on its origin.
   */
  var bounds: Rectangle2D = Rectangle2D.Double(0.0, 0.0, 0.0, 0.0)
  private val zoomHandler = ZoomHandler(this)
  /**
   * One-shot target: the next setBounds centers the view on it and then clears it.
   */
  var activePoint: Point2D? = null

  init {
    setScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER, VERTICAL_SCROLLBAR_NEVER)
  }

  override fun getEmptyText(): StatusText = statusText

  override fun setBounds(x: Int, y: Int, width: Int, height: Int) {
    activePoint?.let {
      // Centers on the point using the new size: width 800 with z() at 2.0 puts the left edge 200
      // units left of the point.
      setBoundedViewPoint2D(it.x - width / z() / 2, it.y - height / z() / 2, width, height)
      activePoint = null
    } ?: setBoundedViewPoint2D(g().x, g().y, width, height)

    // The new width and height are passed explicitly above because getWidth() and getHeight()
    // still return the old size until this call.
    super.setBounds(x, y, width, height)
  }

  override fun paint(g: Graphics) {
    super.paint(g);

    // The text is refreshed from parentView on every paint, so it follows changes to the parent
    // without an explicit update.
    statusText.text = parentView.emptyText
    statusText.paint(this, g)

    // Realizers paint after super.paint, so they appear above the base graph.
    graph.z().asSequence().forEach { node ->
      graph.getParallelStacksRealizer(node)?.paintOnGraph(g)
    }
  }

  fun zoomToRealizer(realizer: kq) {
    zoomHandler.zoomToRealizer(realizer)
  }

  fun isDefaultZoom(): Boolean {
    return zoomHandler.isDefaultZoom()
  }

  fun setDefaultZoom() {
    zoomHandler.resetZoom()
  }

  fun zoomIn() {
    zoomHandler.zoomIn()
  }

  fun zoomOut() {
    zoomHandler.zoomOut()
  }

  fun canBeZoomedIn(): Boolean {
    return zoomHandler.canBeZoomedIn()
  }

  fun canBeZoomedOut(): Boolean {
    return zoomHandler.canBeZoomedOut()
  }

  fun zoomWithMouseWheel(rotations: Double, point: Point) {
    zoomHandler.zoomWithMouseWheel(rotations, point)
  }

  /**
   * Places the anchor under the event point by subtracting the event point's share of the
   * component's size, scaled by z()'s width and height.
   */
  fun drag(anchorPoint: Point2D, eventPoint: Point2D) {
    setBoundedViewPoint2D(
      anchorPoint.x - eventPoint.x / width * z().width,
      anchorPoint.y - eventPoint.y / height * z().height
    )
    z()
  }

  fun moveTo(deltaX: Int, deltaY: Int) {
    val step = JBUI.pixScale(MOVE_STEP / z().toFloat()).toInt()
    setBoundedViewPoint2D(g().x + deltaX * step, g().y + deltaY * step)
    z()
  }

  /**
   * Example: a view of 800x600 and bounds of 1000x400 give 1050x420 with margin; 1050 exceeds 800,
   * so the value becomes min(0.762, 1.43) = 0.762, capped at 2.0.
   */
  fun resizeToFitContent() {
    val viewWidth = width.toDouble()
    val viewHeight = height.toDouble()
    val graphWidth = bounds.width * ZOOM_TO_FIT_MARGIN_RATIO
    val graphHeight = bounds.height * ZOOM_TO_FIT_MARGIN_RATIO

    // Content that already fits with its margin is shown at actual size instead of being enlarged.
    if (graphWidth <= viewWidth && graphHeight <= viewHeight) {
      zoomHandler.resetZoom()
    }
    else {
      zoomHandler.clampToMaxZoom(min(viewWidth / graphWidth, viewHeight / graphHeight))
    }

    val centerX = bounds.x + bounds.width / 2
    val centerY = bounds.y + bounds.height / 2

    setBoundedViewPoint2D(
      centerX - width / 2 / z(),
      centerY - height / 2 / z()
    )
    z()
  }

  // Moves the view to the given point, keeping it inside the content bounds extended by the margin;
  // content smaller than the view is centered.
  fun setBoundedViewPoint2D(
    x: Double,
    y: Double,
    width: Int = getWidth(),
    height: Int = getHeight()
  ) {
    val boundsWidth = bounds.width
    val boundsHeight = bounds.height
    // Widens bounds by half the extra margin on each side: x 0 and width 1000 give boundsX -25 and
    // widthWithMargin 1050.
    val boundsX = bounds.x - boundsWidth * (ZOOM_TO_FIT_MARGIN_RATIO - 1) / 2
    val boundsY = bounds.y - boundsHeight * (ZOOM_TO_FIT_MARGIN_RATIO - 1) / 2
    val widthWithMargin = boundsWidth * ZOOM_TO_FIT_MARGIN_RATIO
    val heightWithMargin = boundsHeight * ZOOM_TO_FIT_MARGIN_RATIO

    // Raises the value to at least the fit factor for this width and height, and to at least 0.1
    // through clampToMinZoom.
    zoomHandler.clampToMinZoom(max(z(), zoomHandler.getMinZoomFactor(width, height)))

    val viewWidth = width / z()
    val viewHeight = height / z()

    val clampedX =
      if (widthWithMargin >= viewWidth) {
        // Example: with viewWidth 500, x is clamped into [-25, 525].
        max(x, boundsX).coerceAtMost(boundsX + (widthWithMargin - viewWidth))
      }
      else {
        // Content narrower than the view is centered, and the requested x is ignored.
        boundsX - (viewWidth - widthWithMargin) / 2
      }

    val clampedY =
      if (heightWithMargin >= viewHeight) {
        max(y, boundsY).coerceAtMost(boundsY + (heightWithMargin - viewHeight))
      }
      else {
        boundsY - (viewHeight - heightWithMargin) / 2
      }

    z(clampedX, clampedY)
  }

  override fun getHorizontalScrollBarPolicy(): Int = HORIZONTAL_SCROLLBAR_NEVER

  override fun getVerticalScrollBarPolicy(): Int = VERTICAL_SCROLLBAR_NEVER

  override fun setHorizontalScrollBarPolicy(mode: Int) {
    // the requested mode is ignored
    super.setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER)
  }

  override fun setVerticalScrollBarPolicy(mode: Int) {
    // the requested mode is ignored
    super.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER)
  }

  override fun setScrollBarPolicy(horizontalMode: Int, verticalMode: Int) {
    // the requested modes are ignored
    super.setScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER, VERTICAL_SCROLLBAR_NEVER)
  }

  /**
   * Refreshes each realizer's UI, then asks the parent to lay out the graph again.
   */
  override fun updateUI() {
    graph.z().asSequence().forEach { node ->
      graph.getParallelStacksRealizer(node)?.updateUI()
    }
    parentView.layoutGraph(true)
  }
}
