/*
 * Adapts an object to a no-argument function that returns its PSI error description.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.psi.PsiErrorElement

// Bound reference to the receiver's getErrorDescription().
internal class DatabaseScriptRunConfigurationSettingsEditorErrorDescriptionReference(private val receiver: Any) : () -> String? {
  /**
   * A receiver of another type fails the cast only when the function is called.
   */
  override fun invoke(): String? = (receiver as PsiErrorElement).errorDescription
}
