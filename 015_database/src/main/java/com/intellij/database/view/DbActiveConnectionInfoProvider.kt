package com.intellij.database.view

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.project.Project

/** Tells what a data source is connected to now (for the explorer's tooltip); registered as `com.intellij.database.activeConnectionInfoProvider`. */
interface DbActiveConnectionInfoProvider {
  fun getActiveConnectionInfo(dataSource: LocalDataSource, project: Project): ConnectionInfo?

  /** The tooltip line about the connection. */
  class ConnectionInfo(@JvmField val tooltip: String)
}
