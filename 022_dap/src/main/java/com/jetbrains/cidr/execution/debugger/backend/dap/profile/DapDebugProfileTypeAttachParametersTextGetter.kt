/*
 * Function object that returns the attach editor's current text on each call, for validation.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.ui.EditorTextField

class DapDebugProfileTypeAttachParametersTextGetter(private val textField: EditorTextField) : () -> String {
  override fun invoke(): String = textField.text
}
