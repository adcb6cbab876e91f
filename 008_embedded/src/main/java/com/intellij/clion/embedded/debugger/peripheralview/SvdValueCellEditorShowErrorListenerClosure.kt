package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.openapi.ui.popup.Balloon
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import javax.swing.JComponent

/** Hides the error balloon when the edited component loses focus, and takes the error border off it. */
internal class SvdValueCellEditorShowErrorListenerClosure(
  private val outerComponent: JComponent,
  private val balloon: Balloon,
) : FocusAdapter() {
  private val border = outerComponent.border

  override fun focusLost(e: FocusEvent) {
    balloon.hide()
    outerComponent.border = border
  }
}
