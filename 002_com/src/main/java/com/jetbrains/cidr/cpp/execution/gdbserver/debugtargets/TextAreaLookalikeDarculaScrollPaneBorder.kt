/*
 * Paints the Darcula outline around the view of a scroll pane and reserves the line width plus
 * padding as insets. paintBorder accepts only a JScrollPane painted with Graphics2D whose view is
 * a JComponent. It computes the outline rectangle, fills everything outside the rounded outline
 * with the surrounding background and then lets DarculaNewUIUtil draw the outline using the view's
 * focus and enabled state.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.ide.ui.laf.darcula.DarculaNewUIUtil
import com.intellij.ide.ui.laf.darcula.DarculaUIUtil
import com.intellij.openapi.ui.ErrorBorderCapable
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.Rectangle
import java.awt.Shape
import java.awt.geom.Area
import java.awt.geom.RoundRectangle2D
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.plaf.UIResource

/**
 * Scroll pane border that paints the Darcula component outline around the viewport's view
 * and fills the area outside the rounded outline with the surrounding background.
 */
internal class TextAreaLookalikeDarculaScrollPaneBorder : Border, UIResource, ErrorBorderCapable {
  override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
    if (c !is JScrollPane || g !is Graphics2D) return
    val viewComponent = getViewComponent(c) ?: return
    paintComponentBorder(c, viewComponent, g, x, y, width, height)
  }

  /**
   * The unscaled sizes are given to JBInsets, which scales them for the current screen.
   */
  override fun getBorderInsets(c: Component): Insets =
    JBInsets(unscaledBorderLineWidth + unscaledVisualPadding)

  override fun isBorderOpaque(): Boolean = false

  /**
   * Both getters truncate the unscaled float values to Int.
   */
  val unscaledBorderLineWidth: Int get() = DarculaUIUtil.LW.getUnscaled().toInt()
  val unscaledVisualPadding: Int get() = DarculaUIUtil.BW.getUnscaled().toInt()

  private fun getViewComponent(c: JScrollPane): JComponent? =
    c.viewport.view as? JComponent

  private fun paintComponentBorder(
    c: JScrollPane,
    component: JComponent,
    g: Graphics2D,
    x: Int, y: Int,
    width: Int, height: Int
  ) {
    val r = Rectangle(x, y, width, height)
    // Shrinking by the full inset and growing back by the line width leaves the outline on the
    // padding edge: with a line width of 1 and padding of 3, r ends 3 scaled pixels inside each
    // edge.
    JBInsets.removeFrom(r, getBorderInsets(c))
    JBInsets.addTo(r, JBUI.insets(unscaledBorderLineWidth))

    // fill the area outside the rounded outline with the surrounding background
    paintOutsideBackground(c, g, r, x, y, width, height)

    DarculaNewUIUtil.paintComponentBorder(
      g,
      r,
      DarculaUIUtil.getOutline(component),
      component.hasFocus(),
      component.isEnabled(),
    )
  }

  private fun paintOutsideBackground(
    c: JScrollPane,
    g: Graphics2D,
    r: Rectangle,
    x: Int, y: Int,
    width: Int, height: Int
  ) {
    val arc = DarculaUIUtil.COMPONENT_ARC.float
    val shape: Area = Area(Rectangle(x, y, width, height))
    // The rounded rectangle sits half a pixel inside r on each side. Subtracting it from the full
    // border area leaves only the corners and the strip outside it to fill.
    val innerBounds: RoundRectangle2D = RoundRectangle2D.Float(r.x + 0.5f, r.y + 0.5f, r.width - 1.0f, r.height - 1.0f, arc, arc)
    val inner: Shape = innerBounds
    shape.subtract(Area(inner))
    g.color = getBackground(c)
    g.fill(shape)
  }

  /**
   * An opaque pane uses the Panel.background colour, and a non-opaque one uses its nearest opaque
   * ancestor's colour, or null when there is none.
   */
  private fun getBackground(c: JScrollPane): Color? =
    if (c.isOpaque) UIManager.getColor("Panel.background")
    else (getOpaqueAncestor(c) ?: return null).background

  private fun getOpaqueAncestor(c: Container): Container? {
    var parent = c.parent
    // Walks up the parents until an opaque one is found or the top is passed.
    while (parent != null && !parent.isOpaque) {
      parent = parent.parent
    }
    return parent
  }
}
