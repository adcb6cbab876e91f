/*
 * Pairs a main icon with a log overlay, DatabaseIcons.LogOverlap unless another is given, and
 * outlines where that overlay sits in the top-left corner. replaceBy and deepCopy pass only the
 * main icon, so they fall back to that default overlay.
 */
package com.intellij.database.run.actions

import com.intellij.ui.icons.IconReplacer
import com.intellij.ui.icons.IconWithOverlay
import com.intellij.util.IconUtil
import icons.DatabaseIcons
import java.awt.Shape
import java.awt.geom.Path2D
import javax.swing.Icon

/**
 * Icon with overlay at top left corner
 *
 */
class IconWithLogOverlay : IconWithOverlay {
  constructor(main: Icon) : this(main, DatabaseIcons.LogOverlap)

  constructor(main: Icon, overlay: Icon) : super(main, overlay)


  override fun replaceBy(replacer: IconReplacer) = IconWithLogOverlay(replacer.replaceIcon(mainIcon))

  public override fun copy(): IconWithLogOverlay {
    return IconWithLogOverlay(mainIcon, overlayIcon)
  }

  override fun deepCopy(): IconWithLogOverlay {
    return IconWithLogOverlay(IconUtil.copy(mainIcon, null))
  }


  /**
   * x and y are ignored. The outline is a 7 by 8 box from the origin with a rounded bottom-right
   * corner, multiplied by getScale(), so at scale 1.5 it covers 10.5 by 12.
   */
  override fun getOverlayShape(x: Int, y: Int): Shape {
    val scale = getScale()
    val path = Path2D.Double()
    path.moveTo(0.0 * scale, 0.0 * scale)
    path.lineTo(7.0 * scale, 0.0 * scale)
    path.lineTo(7.0 * scale, 6.0 * scale)
    path.quadTo(7.0 * scale, 8.0 * scale, 5.0 * scale, 8.0 * scale)
    path.lineTo(0.0 * scale, 8.0 * scale)
    path.lineTo(0.0 * scale, 0.0 * scale)
    path.closePath()
    return path
  }

}
