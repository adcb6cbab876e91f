/*
 * Declares the extension point that supplies documentation for database elements. forElement walks
 * the registered extensions in order and returns the first one whose isApplicable accepts the
 * element, or null when none does.
 */
package com.intellij.database.psi.documentation

import com.intellij.database.psi.DbElement
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.NlsSafe

interface DbDocumentationDelegate {
  fun isApplicable(element: DbElement): Boolean
  @NlsSafe
  fun getDocumentation(element: DbElement, hover: Boolean): CharSequence
  @NlsSafe
  fun getDocumentationBase(element: DbElement): CharSequence

  companion object {
    @JvmStatic
    fun forElement(element: DbElement): DbDocumentationDelegate? {
      return EP_NAME.extensionList.firstOrNull { it.isApplicable(element) }
    }

    private val EP_NAME = ExtensionPointName<DbDocumentationDelegate>("com.intellij.database.dbDocumentationDelegate")
  }
}
