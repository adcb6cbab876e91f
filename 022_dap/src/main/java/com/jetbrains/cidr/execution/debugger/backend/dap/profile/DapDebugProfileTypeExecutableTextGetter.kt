/*
 * Function object that returns the executable field's current text on each call, for
 * validateNonEmptyText.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.ui.components.fields.ExpandableTextField

class DapDebugProfileTypeExecutableTextGetter(private val textField: ExpandableTextField) : () -> String {
  override fun invoke(): String = textField.text
}
