// Stand-in for the host platform: the receiver of a UI DSL cell's validation.
package com.intellij.ui.layout

import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

/** Gives what a validation finds wrong with the component, on DialogPanel.validateAll(). */
class ValidationInfoBuilder(val component: JComponent) {
  fun error(message: String): ValidationInfo = ValidationInfo(message, component)

  fun warning(message: String): ValidationInfo = ValidationInfo(message, component).asWarning().withOKEnabled()
}
