package com.intellij.database.explorer

import com.intellij.ui.components.JBTextField

/** Forwards text field changes to [ColorHueChooserDialog.inputFieldChanged] of the bound dialog. */
internal class ColorHueChooserDialogInputFieldChangedReference(private val receiver: Any) : (JBTextField) -> Unit {
  /**
   * The receiver is cast on each call. It must be a ColorHueChooserDialog, or a ClassCastException
   * is thrown.
   */
  override fun invoke(textField: JBTextField) {
    (receiver as ColorHueChooserDialog).inputFieldChanged(textField)
  }
}
