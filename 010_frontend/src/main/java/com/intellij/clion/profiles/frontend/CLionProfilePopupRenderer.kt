/*
 * Renders each profile popup row as a main label, optional grey secondary text and an optional
 * trailing icon. createItemComponent builds the row layout once, and customizeComponent fills in
 * the secondary parts for each value from the popup step.
 */
package com.intellij.clion.profiles.frontend

import com.intellij.openapi.ui.popup.ListPopupStepEx
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.popup.list.PopupListElementRenderer
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel

class CLionProfilePopupRenderer(popup: ListPopupImpl) : PopupListElementRenderer<Any>(popup) {

  private lateinit var secondaryTextLabel: JLabel
  private lateinit var secondaryIconLabel: JLabel

  init {
    // No space is kept for extra buttons at the row end.
    setReserveSpaceForExtraButtons(false)
  }

  override fun createItemComponent(): JComponent {
    createLabel()

    secondaryTextLabel = JLabel().apply {
      border = JBUI.Borders.emptyLeft(JBUI.CurrentTheme.ActionsList.elementIconGap())
      foreground = UIUtil.getContextHelpForeground()
    }
    secondaryIconLabel = JLabel().apply {
      border = JBUI.Borders.empty(0, JBUI.CurrentTheme.List.buttonLeftRightInsets())
    }

    // Turning HTML off keeps profile names that start with <html> shown as plain text.
    myTextLabel.putClientProperty("html.disable", true)
    secondaryTextLabel.putClientProperty("html.disable", true)

    val panel = ItemPanel()
    panel.add(myTextLabel, BorderLayout.WEST)
    panel.add(secondaryTextLabel, BorderLayout.CENTER)
    panel.add(secondaryIconLabel, BorderLayout.EAST)
    // The mnemonic label exists but always stays hidden.
    myMnemonicLabel = JLabel()
    myMnemonicLabel.isVisible = false
    myIconBar = createIconBar()
    return layoutComponent(panel)
  }

  override fun customizeComponent(list: JList<out Any>, value: Any, isSelected: Boolean) {
    super.customizeComponent(list, value, isSelected)

    val listPopupStep = myPopup.listStep
    // Steps that are not ListPopupStepEx yield a null text and icon, so both secondary labels are
    // hidden.
    val extendedPopupStep = listPopupStep as? ListPopupStepEx<Any>

    val labelText = extendedPopupStep?.getSecondaryTextFor(value)
    secondaryTextLabel.text = labelText
    // Hidden when null so that neither an empty label nor its left gap is shown.
    secondaryTextLabel.isVisible = labelText != null

    val icon = extendedPopupStep?.getSecondaryIconFor(value)
    secondaryIconLabel.icon = icon
    secondaryIconLabel.isVisible = icon != null
  }

  private class ItemPanel : JPanel(BorderLayout()) {
    override fun getPreferredSize(): Dimension {
      val result = super.getPreferredSize()
      // In the new UI the row height is pinned to the theme's list row height, while the width
      // stays the panel's own.
      if (ExperimentalUI.isNewUI()) {
        result.height = JBUI.CurrentTheme.List.rowHeight()
      }
      return result
    }
  }
}
