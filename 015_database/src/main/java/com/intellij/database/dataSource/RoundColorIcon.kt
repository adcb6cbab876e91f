package com.intellij.database.dataSource

import com.intellij.ui.JBColor
import com.intellij.util.ui.ColorIcon
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints

/**
 * A [ColorIcon] that paints itself as an anti-aliased circle with a thin
 * [JBColor.border] outline. The size is scaled via [JBUI.scale].
 */
internal class RoundColorIcon(size: Int, color: Color) : ColorIcon(JBUI.scale(size), color) {
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    // Works on a copy of the graphics so the hint and color changes do not leak to the caller.
    val g2d = g.create() as Graphics2D
    try {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      g2d.color = iconColor
      g2d.fillOval(x, y, iconWidth, iconHeight)
      g2d.color = JBColor.border()
      // The outline is one pixel smaller than the fill so the stroke stays inside the icon bounds.
      g2d.drawOval(x, y, iconWidth - 1, iconHeight - 1)
    } finally {
      g2d.dispose()
    }
  }
}
