package com.intellij.database.script.generator

import com.intellij.application.options.CodeStyle
import com.intellij.database.model.DasDataSource
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.sql.database.SqlDataSource
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings
import com.intellij.sql.formatter.settings.SqlCodeStyles

/**
 * The code style a data source's scripts are generated in: the dialect scheme its options name,
 * else the default one.
 */
fun getCodeStyle(dataSource: DasDataSource): CodeStyleSettings {
  val name = getCodeStyleName(dataSource)
  val dialect = DbSqlUtilCore.getSqlDialect(dataSource)
  val scheme = SqlCodeStyles.listSpecificSchemes().firstOrNull { it.getName() == name && it.getApplicableDialect() == dialect }
  return scheme?.getCodeStyleSettings() ?: CodeStyle.getDefaultSettings()
}

/** The name of the code style scheme the data source's options name; null: the default one. */
fun getCodeStyleName(dataSource: DasDataSource): String? =
  DbImplUtilCore.getMaybeLocalDataSource(dataSource)?.getCodeStyleName() ?: (dataSource as? SqlDataSource)?.getCodeStyleName()

/** The SQL settings of [getCodeStyle] for the data source's dialect. */
fun DasDataSource.getSqlCodeStyle(): SqlCodeStyleSettings {
  val dialect = DbSqlUtilCore.getSqlDialect(this)
  return SqlCodeStyles.pickSqlSettingsIfExists(getCodeStyle(this), dialect) ?: SqlCodeStyles.getSqlSettings(null, dialect)
}
