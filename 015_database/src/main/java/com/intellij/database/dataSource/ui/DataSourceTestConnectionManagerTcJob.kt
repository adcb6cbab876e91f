/*
 * Test-connects one configuration for the manager, passing its project and the configurable's
 * secret service through to performTestConnection.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.util.ErrorHandler

internal suspend fun DataSourceTestConnectionManager.tcJob(
  config: DatabaseConnectionConfig,
  handler: ErrorHandler,
): DataSourceTestConnectionManager.TestConnectionResult? =
  DataSourceTestConnectionManager.performTestConnection(project, config, configurable.secretService, handler, true)
