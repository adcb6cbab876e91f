package com.intellij.database.dataSource.connection.statements

/** How statements run: who runs them, and at most how many rows a query brings (0: all). */
class Configuration(val source: SmartStatementSource, val maxRows: Int = 0) {
  companion object {
    @JvmField
    val default: Configuration = Configuration(SmartStatementSource.USER)

    @JvmStatic
    fun sourced(source: SmartStatementSource): Configuration = Configuration(source)
  }
}
