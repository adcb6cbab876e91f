/*
 * Makes a template variable chip act like a button. A click inserts the variable at the caret of
 * the text field, replacing any selected text. Hovering switches the rounded border's focused flag
 * on and off, and each switch is followed by a panel repaint.
 */
package com.intellij.database.settings

import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JTextField

class QueryFileTemplateVariableMouseListener internal constructor(
  private val textField: JTextField,
  private val variable: String,
  private val roundedBorder: QueryFilesConfigurable.RoundedFocusableBorder,
  private val panel: BorderLayoutPanel,) : MouseAdapter() {

  override fun mouseClicked(mouseEvent: MouseEvent) {
    textField.replaceSelection(variable)
  }

  override fun mouseEntered(mouseEvent: MouseEvent) {
    roundedBorder.isFocused = true
    panel.repaint()
  }

  override fun mouseExited(mouseEvent: MouseEvent) {
    roundedBorder.isFocused = false
    panel.repaint()
  }
}
