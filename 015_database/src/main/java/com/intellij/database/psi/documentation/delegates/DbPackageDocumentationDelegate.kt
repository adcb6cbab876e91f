/*
 * Documents packages entirely through a live connection: the immediate result is empty, and the
 * definition arrives through the asynchronous update. Hover requests and elements that cannot
 * connect get no documentation at all.
 */
package com.intellij.database.psi.documentation.delegates

import com.intellij.database.access.ConnectionProvider
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPackage
import com.intellij.database.util.DatabaseDefinitionHelper
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.DbSqlUtilCore

class DbPackageDocumentationDelegate : DbBaseDocumentationDelegate() {
  override fun isApplicable(element: DbElement): Boolean {
    return element is DbPackage
  }

  override fun getDocumentation(element: DbElement, hover: Boolean): CharSequence {
    val sb = StringBuilder()
    // Hover requests and unconnectable elements skip scheduling, so the empty builder is returned
    // as is.
    if (!hover && DbImplUtilCore.canConnectTo(element)) {
      scheduleAsyncDocumentationUpdate(element, sb, object : AsyncDocGetter {
        override fun get(consumer: Appendable, provider: ConnectionProvider) {
          loadSlowDocumentationInner(element, consumer, provider)
        }
      })
    }
    // This builder is also the prefix the asynchronous output follows.
    return sb
  }

  private fun loadSlowDocumentationInner(element: DbElement, consumer: Appendable, provider: ConnectionProvider) {
    consumer.append("<br><b>Definition:</b><br><code><pre>")
    val def = StringBuilder()
    // The package's first BODY child is loaded when one exists; otherwise the package element
    // itself is loaded.
    val body = element.getDasChildren(ObjectKind.BODY).first() ?: element
    DatabaseDefinitionHelper.loadDefinition(provider, body, def)
    consumer.append(DbSqlUtil.sql2Html(element.project, DbSqlUtilCore.getSqlDialect(element), def))
    consumer.append("</pre></code>")
  }
}
