package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import java.awt.event.FocusListener
import javax.swing.JComponent

/** When the error balloon closes, the focus listener that would hide it goes. */
internal class SvdValueCellEditorShowErrorClosure(
  private val focusComponent: JComponent,
  private val listener: FocusListener,
) : JBPopupListener {
  override fun onClosed(event: LightweightWindowEvent) {
    focusComponent.removeFocusListener(listener)
  }
}
