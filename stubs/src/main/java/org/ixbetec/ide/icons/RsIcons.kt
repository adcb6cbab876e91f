// Stand-in for the Rust language engine's icons: blank placeholders.
package org.ixbetec.ide.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object RsIcons {
  @JvmField val RUST: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
