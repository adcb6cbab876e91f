// Stand-in for the Rust toolchain's icons: blank placeholders.
package org.ixbetec.cargo.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object CargoIcons {
  @JvmField val ICON: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
