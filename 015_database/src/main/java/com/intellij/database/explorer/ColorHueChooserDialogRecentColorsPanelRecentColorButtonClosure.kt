/*
 * Mouse listener bound to one recent-color button; any click on it hands that button's color bunch
 * to the panel's useTheRecentColor.
 */
package com.intellij.database.explorer

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

internal class ColorHueChooserDialogRecentColorsPanelRecentColorButtonClosure(
  private val recentColorsPanel: ColorHueChooserDialog.RecentColorsPanel,
  private val recentColorButton: ColorHueChooserDialog.RecentColorsPanel.RecentColorButton,
) : MouseAdapter() {
  override fun mouseClicked(e: MouseEvent) {
    recentColorsPanel.useTheRecentColor(recentColorButton.colorBunch)
  }
}
