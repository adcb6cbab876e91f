/*
 * Provides a file-path field with a browse button that opens a single-file chooser titled with the
 * parameter name and described by the given text. Edits made by typing or through the chooser are
 * reported to registered listeners, and the path is read and written as plain text.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.DocumentAdapter
import javax.swing.event.DocumentEvent

internal class FileControl(project: Project?, field: DatabaseAuthProviderParam.FileParam, description: String) :
  TextControlBase<TextFieldWithBrowseButton>(field, TextFieldWithBrowseButton()) {

  init {
    val descriptor = FileChooserDescriptorFactory
      .createSingleFileDescriptor()
      .withTitle(field.name)
      .withDescription(description)
    component.addBrowseFolderListener(project, descriptor)
  }

  override fun onChanged(r: Runnable) {
    // The listener goes on the inner text field's document, so both typing and chooser selections
    // run r; each call adds one more listener.
    component.textField.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        r.run()
      }
    })
  }

  override fun getText(): String = component.text

  override fun setText(text: String) {
    component.text = text
  }
}
