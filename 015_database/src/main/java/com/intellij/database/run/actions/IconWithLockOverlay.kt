/*
 * Pairs a main icon with a lock overlay, DatabaseIcons.Locked unless another is given, and
 * outlines where that overlay sits in the bottom-left corner. Copies go through the constructors,
 * so each keeps this class and its overlay shape.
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
 * Icon with overlay at bottom left corner
 *
 */
class IconWithLockOverlay : IconWithOverlay {
  constructor(main: Icon) : this(main, DatabaseIcons.Locked)

  constructor(main: Icon, overlay: Icon) : super(main, overlay)


  /**
   * Only the main icon is passed on, so a replaced or deep-copied icon gets the default lock
   * overlay even if another overlay was given.
   */
  override fun replaceBy(replacer: IconReplacer) = IconWithLockOverlay(replacer.replaceIcon(mainIcon))

  public override fun copy(): IconWithLockOverlay {
    return IconWithLockOverlay(mainIcon, overlayIcon)
  }

  override fun deepCopy(): IconWithLockOverlay {
    return IconWithLockOverlay(IconUtil.copy(mainIcon, null))
  }


  /**
   * x and y are ignored. The outline is 7 units wide and runs from y 7 to y 16, multiplied by
   * getScale(), so at scale 2 it covers x 0..14 and y 14..32.
   */
  override fun getOverlayShape(x: Int, y: Int): Shape {
    val scale = getScale()
    val path = Path2D.Double()
    path.moveTo(0.0 * scale, 16.0 * scale)
    path.lineTo(0.0 * scale, 10.0 * scale)
    path.quadTo(0.0 * scale, 7.0 * scale, 3.0 * scale, 7.0 * scale)
    path.quadTo(6.0 * scale, 7.0 * scale, 6.0 * scale, 10.0 * scale)
    path.lineTo(6.0 * scale, 10.27 * scale)
    path.quadTo(7.0 * scale, 10.27 * scale, 7.0 * scale, 12.0 * scale)
    path.lineTo(7.0 * scale, 16.0 * scale)
    path.lineTo(0.0 * scale, 16.0 * scale)
    path.closePath()
    return path
  }

}
