/*
 * Paints a rounded line border whose color changes with the component's enabled and focus state.
 */
package com.intellij.database.dataSource

import com.intellij.ui.RoundedLineBorder
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Component
import javax.swing.UIManager

class RoundedBorder(private val hasFocus: () -> Boolean) : RoundedLineBorder(UIManager.getColor("Component.borderColor"), 10) {
  override fun getColorToDraw(c: Component): Color {
    return when {
      // The disabled check comes first, so a disabled component keeps the disabled color even
      // while hasFocus() returns true.
      !c.isEnabled -> UIManager.getColor("Component.disabledBorderColor")
      hasFocus() -> JBUI.CurrentTheme.Focus.focusColor()
      else -> super.getColorToDraw(c)
    }
  }
}
