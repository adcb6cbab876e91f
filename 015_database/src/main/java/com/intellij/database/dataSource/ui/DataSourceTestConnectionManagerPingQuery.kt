package com.intellij.database.dataSource.ui

import com.intellij.database.dataSource.connection.statements.SmartStatement

// Runs the keep-alive query; a failure is thrown.
internal class DataSourceTestConnectionManagerPingQuery(
  private val stmt: SmartStatement.Barren<String>,
  private val query: String,
) : suspend () -> Unit {
  override suspend fun invoke() {
    stmt.execute(query)
  }
}
