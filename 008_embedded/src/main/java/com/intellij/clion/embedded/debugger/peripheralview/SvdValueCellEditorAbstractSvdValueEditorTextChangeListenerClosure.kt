package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.ui.DocumentAdapter
import javax.swing.event.DocumentEvent

/** Marks the editor changed on any edit of its text, so leaving it writes the value. */
internal class SvdValueCellEditorAbstractSvdValueEditorTextChangeListenerClosure(
  private val editor: SvdValueCellEditor.AbstractSvdValueEditor,
) : DocumentAdapter() {
  override fun textChanged(e: DocumentEvent) {
    editor.wasChanged = true
  }
}
