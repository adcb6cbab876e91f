// Stand-in for the host platform: the welcome screen's start page promotions.
package com.intellij.host

import com.intellij.openapi.wm.BannerStartPagePromoter
import com.intellij.openapi.wm.StartPagePromoter
import java.awt.Container
import java.awt.GraphicsEnvironment
import java.io.PrintStream
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.BoxLayout

object HostStartPage {
  /**
   * The typed command `promoters [BUTTON]`: shows the promotions that the start page of an empty welcome screen offers and
   * lists them; with a button's text (or "close"), clicks that button of the first banner that has it.
   */
  @JvmStatic
  fun command(project: HostProject, argument: String, out: PrintStream) {
    HostApplication.getInstance().invokeAndWait {
      val page = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
      for (promoter in StartPagePromoter.START_PAGE_PROMOTER_EP.extensionList) {
        if (!promoter.canCreatePromo(true)) continue
        page.add(promoter.getPromotion(true))
        out.println(
          if (promoter is BannerStartPagePromoter) "banner: ${promoter.headerLabel}: ${promoter.description} [${promoter.actionLabel}]"
          else "promotion: ${promoter.javaClass.name}"
        )
      }
      if (page.componentCount == 0) out.println("no promotion")
      if (argument.isNotEmpty()) {
        val button = buttons(page).firstOrNull { it.text == argument || (argument == "close" && it.name == "close") }
        if (button == null) out.println("no button $argument")
        else button.doClick().also { out.println("clicked $argument") }
      }
      if (page.componentCount > 0 && !GraphicsEnvironment.isHeadless()) JFrame("Welcome").apply { contentPane = page; pack(); isVisible = true }
    }
  }

  private fun buttons(c: Container): List<JButton> =
    c.components.flatMap { if (it is JButton) listOf(it) else if (it is Container) buttons(it) else emptyList() }
}
