package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.observable.properties.ObservableMutableProperty

/** Document listener which updates observable property when the text of the document is changed. */
internal class CMakeProfileConfigurableOptionsTextSyncListener(
  private val textProperty: ObservableMutableProperty<String>,
  private val textField: CMakeTextFieldWithCompletion,
) : DocumentListener {
  override fun documentChanged(event: DocumentEvent) {
    // The whole text is pushed on every change, so the property always mirrors the field.
    textProperty.set(textField.text)
  }
}
