package com.intellij.database.psi.documentation

import com.intellij.database.DatabaseBundle
import com.intellij.database.access.ConnectionProvider
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.model.DasObject
import com.intellij.database.psi.DbTableImpl
import com.intellij.database.settings.DatabaseSettings
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbeTierUtilCore
import com.intellij.database.util.DdlBuilder
import com.intellij.platform.backend.documentation.DocumentationContent
import com.intellij.platform.backend.documentation.DocumentationResult
import kotlinx.coroutines.flow.flow

/**
 * The quick documentation of a table of a data source, as its documentation delegate writes it (its columns, keys and comment in its
 * definition); with Show first N rows in documentation (Data Views settings) on, then also its first rows, loaded from the server.
 */
class DbTableDocumentationTarget(table: DbTableImpl) : DbElementDocumentationTarget<DbTableImpl>(table) {
  override fun computeDocumentation(): DocumentationResult? {
    val html = computeHtml() ?: return null
    val documentation = DocumentationResult.documentation(html)
    val settings = DatabaseSettings.getSettings()
    if (DbeTierUtilCore.isFreeTier() || !settings.loadSlowDocumentation || settings.previewRows <= 0 || !DbImplUtilCore.canConnectTo(myElement)) return documentation
    return documentation.updates(flow { emit(DocumentationContent.content(html + firstRows(settings.previewRows))) })
  }

  /** The table's first rows as an HTML table (nothing when it has none), or why they couldn't be loaded. */
  private fun firstRows(count: Int): String {
    val sb = StringBuilder("<br>")
    val query = DdlBuilder().configureFor(myElement).keyword("select").plain(" * ").keyword("from").space()
      .qualifiedRef(myElement.delegate as DasObject).statement
    try {
      ConnectionProvider.runWithProvider(myElement, DGDepartment.QUICK_DOCUMENTATION) { provider ->
        DataSourceUtil.tryLoadFirstNRows(provider.connection, query, sb, count)
      }
    }
    catch (e: Exception) {
      DataSourceUtil.exceptionToHtml(e, "<br><b>" + DatabaseBundle.message("connection.failed") + "</b>", sb)
    }
    return sb.toString()
  }
}
