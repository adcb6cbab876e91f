/*
 * Expands the "dbObjectName" macro into the target's name in script form, as produced by the
 * naming service for its DBMS. The name is prefixed with the parent's name and a dot only when the
 * dialect allows the parent as a qualifier and the combined qualification settings ask for it.
 */
package com.intellij.database.liveTemplates.macros

import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TextResult
import com.intellij.database.model.DasObject
import com.intellij.database.psi.DbElement
import com.intellij.database.script.generator.NamingServices
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.openapi.editor.Editor
import com.intellij.sql.editor.SqlEditorOptions

class DbObjectNameMacro : DbContextMacroBase() {
  override fun getName(): String = "dbObjectName"

  override fun calcResultFromDbContext(target: DbElement, editor: Editor): Result {
    val dbms = target.dbms
    val namingService = NamingServices.getNamingService(dbms)
    val name = target.name
    val unquotedName = namingService.catToScript(name, target.kind, !target.isQuoted)

    val parent: DasObject? = target.dasParent
    val dialect = DbSqlUtilCore.getSqlDialect(target)
    val text = when {
      parent != null && dialect.canBeQualifier(parent) -> {
        val qualification = SqlEditorOptions.getInstance().run {
          DbSqlUtilCore.getQualificationByParentKind(parent.kind).and(liveTemplateQualification)
        }
        // The count of same-named objects in the data source is passed to shouldQualify, so the
        // name-index count feeds the qualification decision.
        val size = target.dataSource.nameIndex.getObjectsByName(target.name).size
        // With parent "public" and name "users" this gives "public.users"; the parent's name is
        // used as is.
        if (qualification.shouldQualify(size)) parent.name + "." + unquotedName else unquotedName
      }
      else -> unquotedName
    }
    return TextResult(text)
  }

}
