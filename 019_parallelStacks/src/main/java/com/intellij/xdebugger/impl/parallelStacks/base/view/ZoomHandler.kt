/*
 * Changes the zoom of an UpdatableGraph2DView: each operation clamps a target value between
 * getMinZoomFactor() and 2.0, passes it to the view's l, and repositions through
 * setBoundedViewPoint2D. Mouse-wheel input builds up in an accumulator, so fractional rotations
 * add up across events.
 */
package com.intellij.xdebugger.impl.parallelStacks.base.view

import z.F.kq
import java.awt.Point
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

internal class ZoomHandler(private val graphView: UpdatableGraph2DView) {
  /**
   * Leftover wheel rotation carried between events.
   */
  private var rotationAccumulator = 0.0

  fun zoomToRealizer(realizer: kq) {
    // Sets actual size first, then offsets the realizer's T() and W() by half the component size.
    graphView.l(ZOOM_ACTUAL_SIZE)
    graphView.setBoundedViewPoint2D(
      realizer.T() - graphView.width / 2,
      realizer.W() - graphView.height / 2
    )
  }

  fun zoomIn() {
    zoomView(graphView.z() * ZOOM_ACTION_STEP)
  }

  fun zoomOut() {
    zoomView(graphView.z() / ZOOM_ACTION_STEP)
  }

  fun resetZoom() {
    zoomView(ZOOM_ACTUAL_SIZE)
  }

  fun canBeZoomedIn() = graphView.z() < MAX_ZOOM_FACTOR

  fun canBeZoomedOut() = graphView.z() > getMinZoomFactor()

  fun clampToMaxZoom(value: Double) {
    graphView.l(min(value, MAX_ZOOM_FACTOR))
  }

  fun clampToMinZoom(value: Double) {
    graphView.l(max(value, MIN_ZOOM_FACTOR))
  }

  fun isDefaultZoom() = graphView.z() == ZOOM_ACTUAL_SIZE

  /**
   * Example: width 800 and bounds width 1000 give 800/1050 ≈ 0.762, height 600 over 420 gives 1.0,
   * so the result is 0.762, kept within [0.1, 1.0].
   */
  fun getMinZoomFactor(width: Int = graphView.width, height: Int = graphView.height): Double {
    val factor = min(
      width.safeRatio(graphView.bounds.width * ZOOM_TO_FIT_MARGIN_RATIO),
      height.safeRatio(graphView.bounds.height * ZOOM_TO_FIT_MARGIN_RATIO)
    )
    return max(min(factor, ZOOM_ACTUAL_SIZE), MIN_ZOOM_FACTOR)
  }

  fun zoomWithMouseWheel(rotations: Double, point: Point) {
    rotationAccumulator += rotations

    var newZoom = graphView.z()
    // A 0.9 threshold lets a rotation of 0.95 count as one step, leaving -0.05; an accumulated 2.0
    // divides the value by 1.1 twice.
    while (rotationAccumulator > 0.9) {
      rotationAccumulator -= 1
      newZoom /= ZOOM_WHEEL_STEP
    }

    while (rotationAccumulator < -0.9) {
      rotationAccumulator += 1
      newZoom *= ZOOM_WHEEL_STEP
    }

    zoomView(newZoom, point)
  }

  /**
   * Keeps a fixed point steady by taking g and z values for it before and after l, then shifting
   * g()'s x and y by their difference; without a point both pairs are (0, 0), so the position is
   * only re-clamped.
   */
  private fun zoomView(newZoom: Double, fixedScreenPoint: Point? = null) {
    // convert screen position of fixed point to world-coordinates
    val (worldX, worldY) = fixedScreenPoint?.let { graphView.g(it.x) to graphView.z(fixedScreenPoint.y) } ?: (0.0 to 0.0)

    val newZoom = min(max(newZoom, getMinZoomFactor()), MAX_ZOOM_FACTOR)
    graphView.l(newZoom)

    // convert screen position of fixed point to world-coordinates
    val startPoint = graphView.g().let { it.x to it.y }
    val screenFixedPoint = fixedScreenPoint?.let { graphView.g(it.x) to graphView.z(fixedScreenPoint.y) } ?: (0.0 to 0.0)
    graphView.setBoundedViewPoint2D(
      startPoint.first + worldX - screenFixedPoint.first,
      startPoint.second + worldY - screenFixedPoint.second
    )

    graphView.z()
  }

  private fun Int.safeRatio(y: Double): Double {
    // Returns 1.0 when the divisor is smaller in magnitude than this value or below 1, so
    // 800.safeRatio(420) gives 1.0 and empty bounds never divide by zero.
    return if (y.absoluteValue < this.absoluteValue || y.absoluteValue < 1.0) {
      1.0
    }
    else {
      this / y
    }
  }

  companion object {
    private const val MAX_ZOOM_FACTOR = 2.0
    private const val MIN_ZOOM_FACTOR = 0.1
    private const val ZOOM_WHEEL_STEP = 1.1
    private const val ZOOM_ACTION_STEP = 1.3
    private const val ZOOM_ACTUAL_SIZE = 1.0
    /**
     * Extra 5% around the content, shared with the view's clamping and fitting.
     */
    const val ZOOM_TO_FIT_MARGIN_RATIO = 1.05
  }
}
