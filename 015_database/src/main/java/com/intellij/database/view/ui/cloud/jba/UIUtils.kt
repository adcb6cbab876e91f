/*
 * Small Swing helpers that centre a component inside a panel and show a dismissible HTML balloon
 * below a component.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout

import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent

fun placeComponentOnCenter(component: JComponent):JPanel {
  val panel = JPanel(BorderLayout()).apply {
    // A GridBagLayout with default constraints keeps the component at its preferred size and
    // centred, while BorderLayout.CENTER stretches this inner panel to fill the outer one.
    add(JPanel(GridBagLayout()).apply {
      add(component, GridBagConstraints())
    }, BorderLayout.CENTER)
  }

  return panel
}

fun showSavedBalloonNotification(component: JComponent, text: @NlsSafe String, icon: Icon, action: (HyperlinkEvent) -> Unit) {
  // The balloon fades after 3000 ms, closes on an outside, link or close click, and passes each
  // hyperlink event to action.
  JBPopupFactory.getInstance()
    .createHtmlTextBalloonBuilder(text, icon, JBUI.CurrentTheme.NotificationInfo.backgroundColor()) { action(it) }
    .setFadeoutTime(3000)
    .setSmallVariant(false)
    .setHideOnClickOutside(true)
    .setHideOnLinkClick(true)
    .setHideOnCloseClick(true)
    .createBalloon()
    .show(RelativePoint.getCenterOf(component), Balloon.Position.below)
}
