/*
 * Documents triggers as the header followed by the trigger's definition; the hover flag is ignored
 * and no generated DDL is added.
 */
package com.intellij.database.psi.documentation.delegates

import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbTrigger

class DbTriggerDocumentationDelegate : DbBaseDocumentationDelegate() {
  override fun isApplicable(element: DbElement): Boolean {
    return element is DbTrigger
  }

  override fun getDocumentation(element: DbElement, hover: Boolean): CharSequence {
    val sb: StringBuilder = createDocHeader(element).cast(StringBuilder::class.java)!!
    appendDefinition(element, sb)
    return sb
  }
}
