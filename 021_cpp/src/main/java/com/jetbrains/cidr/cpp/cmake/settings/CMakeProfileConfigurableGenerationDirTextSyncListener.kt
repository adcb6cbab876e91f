package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.DocumentAdapter

import javax.swing.event.DocumentEvent

/** Keeps the generation directory property in sync with the text field. */
internal class CMakeProfileConfigurableGenerationDirTextSyncListener(
  private val owner: CMakeProfileConfigurable,
  private val textField: TextFieldWithBrowseButton,
) : DocumentAdapter() {
  override fun textChanged(e: DocumentEvent) {
    // Every edit, typed or browsed, is written to the generation directory property.
    owner.generationDirProperty.set(textField.text)
  }
}
