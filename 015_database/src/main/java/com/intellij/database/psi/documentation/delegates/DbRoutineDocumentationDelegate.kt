/*
 * Documents routines with the shared header and a definition. A stored definition comes first;
 * otherwise a generated one is shown, and on full, non-hover requests, the raw definition can be
 * fetched over a connection and streamed in afterward.
 */
package com.intellij.database.psi.documentation.delegates

import com.intellij.database.access.ConnectionProvider
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbRoutine
import com.intellij.database.util.DatabaseDefinitionHelper
import com.intellij.database.util.DbImplUtilCore

class DbRoutineDocumentationDelegate : DbBaseDocumentationDelegate() {
  override fun isApplicable(element: DbElement): Boolean {
    return element is DbRoutine
  }

  override fun getDocumentation(element: DbElement, hover: Boolean): CharSequence {
    val sb = createDocHeader(element).cast(StringBuilder::class.java)
    // When appendDefinition adds nothing, the generated definition is appended directly instead.
    if (!appendDefinition(element, sb)) {
      sb.append("<br><code><pre>")
      val definition = DatabaseDefinitionHelper.generateDefinition(element, StringBuilder())
      sb.append(sql2Html(element, definition))
      sb.append("</pre></code>")
      // The fetch is scheduled only for non-hover requests on connectable elements whose raw
      // definition is available, and it is appended after the generated text.
      if (!hover
          && DbImplUtilCore.canConnectTo(element)
          && DatabaseDefinitionHelper.isRawDefinitionAvailable(element)) {
        scheduleAsyncDocumentationUpdate(element, sb, object : AsyncDocGetter {
          override fun get(consumer: Appendable, provider: ConnectionProvider) {
            loadSlowDocumentationInner(element, consumer, provider)
          }
        })
      }
    }
    return sb
  }

  private fun loadSlowDocumentationInner(element: DbElement, consumer: Appendable, provider: ConnectionProvider) {
    consumer.append("<br>")
    val def = StringBuilder()
    DatabaseDefinitionHelper.loadDefinition(provider, element, def)
    val defText = def.toString()
    // Characters up to the space character count as blank, so text made only of whitespace or
    // control characters is reported as no definition found.
    if (defText.trim { it <= ' ' }.isNotEmpty()) {
      consumer.append("<b>Definition:</b><br><code><pre>")
      consumer.append(sql2Html(element, def))
      consumer.append("</pre></code>")
    } else {
      consumer.append("<b>No definition found</b>")
    }
  }
}
