/*
 * Locked-feature tooltip that notifies DbUltimateActionsListener whenever its panel is built, and
 * shows the promo panel. It never force-hides, and it closes only when the pointer leaves its
 * bounds, so the user can reach the subscription button.
 */
package com.intellij.database.util

import com.intellij.database.DatabaseBundle
import com.intellij.ide.HelpTooltip
import com.intellij.openapi.actionSystem.DataContext
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import javax.swing.JComponent
import javax.swing.JPanel

internal class LockedPaidFeatureHelpTooltip(val dataContext: DataContext) : HelpTooltip() {

  override fun createTipPanel(): JPanel {
    DbUltimateActionsListener.getActiveListener().onTooltipShown(dataContext)
    // Title and description must be set before showing; adjustPaidTier sets both.
    return createPromoPanel(dataContext, title!!.get(),
                            DatabaseBundle.message("pro.ultimate.subscription.feature.title"),
                            description!!)
  }

  override fun shouldForceHiding(): Boolean = false

  override fun createIsOverTipMouseListener(): MouseListener {
    return object : OverTipMouseListener() {
      // exit only when the pointer actually leaves the tooltip bounds
      override fun mouseExited(e: MouseEvent) {
        if ((e.source as? JComponent)?.bounds?.contains(e.point) == true) return
        doExit()
      }
    }
  }
}
