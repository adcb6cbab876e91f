package com.intellij.database.psi.documentation.delegates

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbTable
import com.intellij.database.util.DatabaseDefinitionHelper
import com.intellij.database.util.DbImplUtilCore

class DbTableDocumentationDelegate : DbBaseDocumentationDelegate() {
  override fun isApplicable(element: DbElement): Boolean {
    return element is DbTable
  }

  override fun getDocumentationBase(element: DbElement): CharSequence {
    val colored = createDocHeader(element)
    // Text is appended through colored, but sb is what gets returned, so the result relies on cast
    // handing back the builder's own buffer.
    val sb = colored.cast(StringBuilder::class.java)!!
    val skipDDL = appendDefinition(element, sb)
    val kind = element.kind
    // skipDDL is the value returned by appendDefinition, so that step decides whether the
    // generated definition follows it.
    if (kind != ObjectKind.SYNONYM && kind != ObjectKind.SEQUENCE && !skipDDL) {
      colored
        .plain("<br>")
        .plain("<!-- async-doc-cut -->")
        .plain("<code><pre>")
      colored
        .comment("-- auto-generated definition")
        .newLine()
      // The DDL is generated into a fresh builder and converted to HTML before it is appended.
      val definition = DatabaseDefinitionHelper.generateDefinition(element, StringBuilder())
      colored.plain(sql2Html(element, definition))
      colored.plain("</pre></code>")
    }
    return sb
  }

  override fun createDocHeaderDefault(element: DbElement): StringBuilder {
    val sb = super.createDocHeaderDefault(element)
    val delegate = element.delegate
    if (delegate is BasicElement) {
      DbImplUtilCore.getModelHelper(element.dataSource.dbms).docAppendInfo(delegate, sb)
    }
    return sb
  }
}
