// Stand-in for the host platform.
package com.intellij.openapi.ui

import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.StatusText

/** The text a browse field shows while it is empty (its field's empty text). */
val TextFieldWithBrowseButton.emptyText: StatusText
  get() = (textField as? JBTextField)?.emptyText ?: StatusText(textField)
