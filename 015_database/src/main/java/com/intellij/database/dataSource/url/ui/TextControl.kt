/*
 * A single-line text variant of TextControlBase that backs the text with a JBTextField; loading,
 * saving and URL syncing come from the base class.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.JBTextField
import javax.swing.event.DocumentEvent

class TextControl(field: DatabaseAuthProviderParam.SerializableParam<String>) : TextControlBase<JBTextField>(field, JBTextField()) {

  /**
   * Programmatic setText also edits the document, so it runs r as well.
   */
  override fun onChanged(r: Runnable) {
    component.document.addDocumentListener(object: DocumentAdapter() {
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
