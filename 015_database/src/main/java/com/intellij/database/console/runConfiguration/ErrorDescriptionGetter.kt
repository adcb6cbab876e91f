/*
 * Reads a PSI error element's description only when the function is invoked.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.psi.PsiErrorElement

class ErrorDescriptionGetter(private val receiver: PsiErrorElement) : Function0<String> {
  override fun invoke(): String {
    return receiver.errorDescription
  }
}
