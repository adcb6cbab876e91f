/*
 * Reads a PSI element's text only when the function is invoked.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.psi.PsiElement

class PsiElementTextFirst(private val receiver: PsiElement) : Function0<String> {
  override fun invoke(): String {
    return receiver.text
  }
}
