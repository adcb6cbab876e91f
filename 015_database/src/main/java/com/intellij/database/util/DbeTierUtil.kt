/*
 * Sets how database actions look depending on isFreeTier, and builds the promo panel shown for
 * locked paid features. Action update code calls hideInFreeTier or adjustPaidTier. In the free
 * tier, toolbar actions stay visible but disabled, with a LockedPaidFeatureHelpTooltip and a
 * lock-overlaid disabled icon. That tooltip and createGridPromoPanel both build their content
 * through createPromoPanel. It adds a subscription button only when the project has a
 * DbePromoProvider with non-null button text.
 */
@file:JvmName("DbeTierUtil")

package com.intellij.database.util

import com.intellij.database.DatabaseBundle
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.editor.EditorTableResultPanel
import com.intellij.database.run.actions.IconWithLockOverlay
import com.intellij.database.view.project
import com.intellij.database.util.DbeTierUtilCore.isFreeTier
import com.intellij.ide.BrowserUtil
import com.intellij.ide.HelpTooltip
import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import icons.DatabaseIcons
import java.awt.Font
import javax.swing.JPanel

/**
 * Null when no DbePromoProvider service is registered, so callers skip the promo button.
 */
val Project.dbePromoProvider: DbePromoProvider? get() = serviceOrNull<DbePromoProvider>()

fun AnActionEvent.hideInFreeTier() {
  if (isFreeTier()) {
    presentation.setEnabledAndVisible(false)
  }
}

/**
 * Has three outcomes. When isFreeTier() is false, any lock decoration is undone. In the free tier,
 * a place containing "toolbar" in any letter case shows the action disabled and locked. Any other
 * free-tier place hides the action.
 */
fun AnActionEvent.adjustPaidTier() {
  if (!isFreeTier()) {
    // Removes a lock tooltip that an earlier free-tier update may have installed on this
    // presentation.
    presentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP, null)
    val disabledIcon = presentation.disabledIcon
    if (disabledIcon != null) {
      // Only unwraps the lock overlay that this function installs; any other custom disabled icon
      // is kept.
      if (disabledIcon is IconWithLockOverlay) {
        presentation.disabledIcon = disabledIcon.mainIcon
      }
    }
  }
  else if (place.contains("toolbar", ignoreCase = true)) {
    presentation.isEnabled = false
    // Builds the tooltip once and reuses it on later updates while the property stays set.
    if (presentation.getClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP) == null) {
      val helpTooltip = LockedPaidFeatureHelpTooltip(dataContext).apply {
        setLocation(HelpTooltip.Alignment.BOTTOM)
        setTitle(presentation.text)
        setDescription(DatabaseBundle.message("pro.paid.feature.tooltip.text", "https://www.jetbrains.com/products/compare/?product=idea&product=idea-ce"))
      }
      presentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP, helpTooltip)
    }
    val dg = GridUtil.getDataGrid(dataContext)
    // Editor result panels keep their usual disabled icon. The return comes after the tooltip is
    // set, so they still get the lock tooltip.
    if (dg is EditorTableResultPanel) return
    val icon = presentation.icon
    // A null icon leaves the disabled icon null.
    presentation.disabledIcon = icon?.let { IconWithLockOverlay(IconLoader.getDisabledIcon(it), DatabaseIcons.LockUltimate) }
  }
  else {
    presentation.setEnabledAndVisible(false)
  }
}

fun createGridPromoPanel(dataContext: DataContext): JPanel {
  val title = DatabaseBundle.message("pro.ultimate.subscription.feature.title")
  val description = DatabaseBundle.message("pro.grid.tooltip.text")
  return createPromoPanel(dataContext, title, null, description)
}

/**
 * Lays out a bold title with an optional theme-coloured extraTitle on one bottom-aligned row.
 * Below it comes the description, then the subscription button when a provider supplies one.
 */
internal fun createPromoPanel(
  dataContext: DataContext,
  @NlsContexts.Label title: String,
  @NlsContexts.Label extraTitle: String?,
  @NlsContexts.Label description: String,
): JPanel {
  val tipPanel = panel {
    row {
      text(title).align(AlignY.BOTTOM).applyToComponent { font = getFont().deriveFont(Font.BOLD) }
      if (extraTitle != null) {
        text(extraTitle).align(AlignY.BOTTOM).applyToComponent {
          foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
        }
      }
    }
    row {
      // Clicking a link in the description opens its URL in the external browser.
      text(description) { BrowserUtil.browse(it.url.toExternalForm()) }
    }
    addSubscriptionButton(dataContext)
  }
  tipPanel.border = JBUI.Borders.empty(4, 10)
  return tipPanel
}

private fun Panel.addSubscriptionButton(dataContext: DataContext) {
  val project = dataContext.project
  val promoProvider = project?.dbePromoProvider
  // Without a project, a provider or button text, no button row is added.
  val buttonText = promoProvider?.promoButtonText ?: return
  row {
    button(buttonText) {
      // The listener is notified before the provider's action runs.
      DbUltimateActionsListener.getActiveListener().onSubscriptionButtonClicked(dataContext)
      promoProvider.executePromoButtonAction(dataContext)
    }.applyToComponent {
      putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, true)
    }
  }
}
