// Stand-in for the host platform.
package com.intellij.openapi.wm

import java.awt.BorderLayout
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * A start-page banner: image, header, description, a button that runs the promoter's action and a close button that
 * runs its close action. Building it counts as showing it.
 */
abstract class BannerStartPagePromoter : StartPagePromoter {
  abstract val headerLabel: String
  abstract val description: String
  abstract val actionLabel: String
  abstract val promoImage: Icon
  open val closeAction: ((JPanel) -> Unit)? = null

  abstract fun runAction()

  open fun onBannerShown() {}

  override fun getPromotion(isEmptyState: Boolean): JComponent {
    val banner = JPanel(BorderLayout(8, 0))
    banner.name = headerLabel
    banner.add(JLabel(promoImage), BorderLayout.WEST)
    val text = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
    text.add(JLabel(headerLabel).apply { name = "header" })
    text.add(JLabel("<html>$description</html>").apply { name = "description" })
    text.add(JButton(actionLabel).apply { name = "action"; addActionListener { runAction() } })
    banner.add(text, BorderLayout.CENTER)
    closeAction?.let { close -> banner.add(JButton("×").apply { name = "close"; addActionListener { close(banner) } }, BorderLayout.EAST) }
    onBannerShown()
    return banner
  }
}
