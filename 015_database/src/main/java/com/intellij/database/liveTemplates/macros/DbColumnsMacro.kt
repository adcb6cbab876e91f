/*
 * Expands the "dbColumns" live-template macro into a comma-separated list of the target element's
 * column identifiers. Text is assembled in a DdlBuilder styled for the project and SQL dialect,
 * then tuned by the editor file's SQL code style when a PSI file exists.
 */
package com.intellij.database.liveTemplates.macros

import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TextResult
import com.intellij.database.psi.DbElement
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.DdlBuilder
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import com.intellij.sql.editor.SqlEditorOptions
import com.intellij.sql.formatter.settings.SqlCodeStyles

class DbColumnsMacro : DbContextMacroBase() {
  override fun getName(): String = "dbColumns"

  override fun calcResultFromDbContext(target: DbElement, editor: Editor): Result {
    val project = target.project

    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)
    val dialect = DbSqlUtil.getSqlDialect(target)

    val b = DdlBuilder().applyCodeStyle(project, dialect)
    if (file != null) b.configureBuilder(SqlCodeStyles.getSqlSettings(file))

    val qualification = SqlEditorOptions.getInstance().run { tableQualification.and(liveTemplateQualification) }
    // The table and live-template qualification settings are combined, then asked with a count of
    // 1 whether identifiers get the table prefix.
    val qualify = qualification.shouldQualify(1)

    for ((index, column) in DasUtil.getColumns(target).withIndex()) {
      // Each column after the first is preceded by a separator, so columns a, b, c yield "a, b,
      // c".
      if (index > 0) b.symbol(", ")
      // When qualifying, every column gets its own prefix, giving "t.a, t.b" for table t.
      if (qualify) b.identifier(target, target.name).symbol(".")
      b.identifier(column, column.name)
    }

    return TextResult(b.getStatement())
  }
}
