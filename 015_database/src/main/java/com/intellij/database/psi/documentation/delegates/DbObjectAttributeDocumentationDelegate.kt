/*
 * Documents object attributes with the shared header followed by a generated definition, rendered
 * as highlighted SQL in a pre block. No stored definition lookup and no database connection are
 * involved.
 */
package com.intellij.database.psi.documentation.delegates

import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbObjectAttributeImpl
import com.intellij.database.util.DatabaseDefinitionHelper

class DbObjectAttributeDocumentationDelegate : DbBaseDocumentationDelegate() {
  override fun isApplicable(element: DbElement): Boolean {
    return element is DbObjectAttributeImpl
  }

  override fun getDocumentation(element: DbElement, hover: Boolean): CharSequence {
    val buffer = createDocHeader(element).cast(StringBuilder::class.java)
    buffer.append("<br><code><pre>")
    // The return value is what gets rendered; the fresh builder passed in is only its target.
    val definition = DatabaseDefinitionHelper.generateDefinition(element, StringBuilder())
    buffer.append(sql2Html(element, definition))
    buffer.append("</pre></code>")
    return buffer
  }
}
