/*
 * Accepts a new template name, and lets the dialog close, only when the input has a non-whitespace
 * character.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.openapi.ui.InputValidator

class ConnectionTemplatesSideTabNewNameValidator internal constructor() : InputValidator {
  override fun checkInput(inputString: String): Boolean = !inputString.isBlank()
  override fun canClose(inputString: String): Boolean = !inputString.isBlank()
}
