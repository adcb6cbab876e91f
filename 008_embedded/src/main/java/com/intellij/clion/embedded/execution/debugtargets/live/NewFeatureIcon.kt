package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.ui.JBColor
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/** The dot a tab shows until the feature is first seen. */
internal class NewFeatureIcon : Icon {
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    g.color = JBColor.BLUE
    g.fillOval(x + 2, y + 2, iconWidth - 4, iconHeight - 4)
  }

  override fun getIconWidth(): Int = 10

  override fun getIconHeight(): Int = 10
}
