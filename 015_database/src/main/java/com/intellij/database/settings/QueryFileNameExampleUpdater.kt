/*
 * Keeps a preview label in sync with a template text field: each edit to the field's document asks
 * the configurable for an example file name built from the field's current text and shows it in
 * the label.
 */
package com.intellij.database.settings

import com.intellij.ui.DocumentAdapter

import java.util.concurrent.atomic.AtomicReference

import javax.swing.JLabel
import javax.swing.JTextField
import javax.swing.event.DocumentEvent

class QueryFileNameExampleUpdater internal constructor(
  private val exampleLabel: AtomicReference<JLabel?>,
  private val configurable: QueryFilesConfigurable,
  private val templateTextField: AtomicReference<JTextField?>,
) : DocumentAdapter() {

  /**
   * Throws if either reference is still empty when the document changes, so the listener must only
   * see edits after both are set.
   */
  override fun textChanged(event: DocumentEvent) {
    // Both references are filled in later by the creating panel
    val label = exampleLabel.get()
      ?: throw UninitializedPropertyAccessException("lateinit property exampleLabel has not been initialized")
    val field = templateTextField.get()
      ?: throw UninitializedPropertyAccessException("lateinit property templateTextField has not been initialized")
    label.text = configurable.getNameExample(field.getText())
  }
}
