/*
 * Documents columns with the shared header followed by a generated column definition, rendered as
 * highlighted SQL. No stored definition is looked up and no connection is made.
 */
package com.intellij.database.psi.documentation.delegates

import com.intellij.database.psi.DbColumn
import com.intellij.database.psi.DbElement
import com.intellij.database.util.DatabaseDefinitionHelper

class DbColumnDocumentationDelegate : DbBaseDocumentationDelegate() {
  override fun isApplicable(element: DbElement): Boolean {
    return element is DbColumn
  }

  override fun getDocumentation(element: DbElement, hover: Boolean): CharSequence {
    val buffer = createDocHeader(element).cast(StringBuilder::class.java)
    buffer.append("<br><code><pre>")
    // The return value of generateDefinition is what gets rendered; the new builder passed in is
    // its target.
    val definition = DatabaseDefinitionHelper.generateDefinition(element, StringBuilder())
    buffer.append(sql2Html(element, definition))
    buffer.append("</pre></code>")
    return buffer
  }
}
