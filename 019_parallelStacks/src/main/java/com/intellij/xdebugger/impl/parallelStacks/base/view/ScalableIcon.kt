/*
 * Wraps an icon so that it is painted as an image rendered for the scale of the target Graphics2D
 * transform. Its size comes unchanged from the wrapped icon. When the graphics is not 2D, or no
 * image is produced, it falls back to the icon's own painting.
 */
package com.intellij.xdebugger.impl.parallelStacks.base.view

import com.intellij.openapi.util.IconLoader
import com.intellij.ui.scale.ScaleContext
import com.intellij.ui.scale.ScaleType
import com.intellij.util.ui.StartupUiUtil

import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D

import javax.swing.Icon

class ScalableIcon(private val icon: Icon) : Icon {
  override fun getIconHeight(): Int = icon.iconHeight

  override fun getIconWidth(): Int = icon.iconWidth

  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {
    if (g is Graphics2D) {
      // The horizontal scale of the current transform becomes the system scale, so a view zoomed
      // to 2.0 asks for an image rendered at twice the scale.
      val context = ScaleContext.create(ScaleType.SYS_SCALE.of(g.transform.scaleX))
      val image = IconLoader.toImage(icon, context)
      if (image != null) {
        StartupUiUtil.drawImage(g, image, x, y)
        return
      }
    }
    icon.paintIcon(c, g, x, y)
  }
}
