// Stand-in for the host platform.
package com.intellij.ui.icons

import java.awt.Image
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

/** The icon drawn at scale times its size. */
fun Icon.scaleIconOrLoadCustomVersion(scale: Float): Icon {
  val width = Math.round(iconWidth * scale).coerceAtLeast(1)
  val height = Math.round(iconHeight * scale).coerceAtLeast(1)
  val image = if (this is ImageIcon) this.image
  else BufferedImage(iconWidth.coerceAtLeast(1), iconHeight.coerceAtLeast(1), BufferedImage.TYPE_INT_ARGB).also {
    val g = it.createGraphics()
    paintIcon(null, g, 0, 0)
    g.dispose()
  }
  return ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH))
}
