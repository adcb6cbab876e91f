package com.intellij.database.console.runConfiguration

import com.intellij.psi.PsiElement

// Bound reference to the receiver's getText().
internal class DatabaseScriptRunConfigurationSettingsEditorElementTextGetterB(private val receiver: Any) : () -> String? {
  /**
   * Throws ClassCastException if the receiver is not a PsiElement.
   */
  override fun invoke(): String? = (receiver as PsiElement).text
}
