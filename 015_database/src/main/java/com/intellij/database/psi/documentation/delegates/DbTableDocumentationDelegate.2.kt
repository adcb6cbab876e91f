package com.intellij.database.psi.documentation.delegates

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbTable
import com.intellij.database.util.DatabaseDefinitionHelper
import com.intellij.database.util.DbImplUtilCore

class DbTableDocumentationDelegate: DbBaseDocumentationDelegate() {

  override fun isApplicable(element: DbElement): Boolean = element is DbTable

  override fun getDocumentationBase(element: DbElement): CharSequence {
    val colored = createDocHeader(element)
    val sb = colored.cast(StringBuilder::class.java)
    val skipDDL = appendDefinition(element, sb)
    val kind = element.kind
    // Synonyms and sequences never get a generated definition, and it is also skipped when
    // appendDefinition reports that it already wrote one.
    if (kind != ObjectKind.SYNONYM && kind != ObjectKind.SEQUENCE && !skipDDL) {
      colored.plain("<br>")
        .plain("<!-- async-doc-cut -->")
        .plain("<code><pre>")
        .comment("auto-generated definition").newLine()

      var builder = StringBuilder()
      builder = DatabaseDefinitionHelper.generateDefinition(element, builder)
      colored.plain(sql2Html(element, builder))
      colored.plain("</pre></code>")
    }
    return sb
  }

  override fun createDocHeaderDefault(element: DbElement): StringBuilder {
    val sb = super.createDocHeaderDefault(element)
    val delegate = element.delegate
    // Dialect-specific info is added only for BasicElement delegates. Other delegates keep the
    // default header unchanged.
    if (delegate is BasicElement) {
      DbImplUtilCore.getModelHelper(element.dataSource.dbms).docAppendInfo(delegate, sb)
    }
    return sb
  }
}
