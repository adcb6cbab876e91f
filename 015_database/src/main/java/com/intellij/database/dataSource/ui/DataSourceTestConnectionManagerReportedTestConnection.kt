/*
 * Works as a suspending function of a coroutine scope. Settings captured at construction feed one
 * connection build, and its result or error goes first to the listener, then to the caller.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionManager
import com.intellij.database.util.ErrorHandler
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

// Runs the test connection, reports the outcome to the publisher and rethrows a failure.
internal class DataSourceTestConnectionManagerReportedTestConnection(
  private val publisher: DataSourceTestConnectionManager.Listener,
  private val project: Project,
  private val config: DatabaseConnectionConfig,
  private val askPassword: Boolean,
  private val credentials: DatabaseCredentials,
  private val handler: ErrorHandler,
) : suspend (CoroutineScope) -> DataSourceTestConnectionManager.TestConnectionResult {
  override suspend fun invoke(scope: CoroutineScope): DataSourceTestConnectionManager.TestConnectionResult {
    // runCatching catches any Throwable from building or starting the connection, so the listener
    // is told before the error reaches the caller.
    val res = runCatching {
      DatabaseConnectionManager.getInstance().build(project, config)
        .setAskPassword(askPassword)
        .setCredentialsStore(credentials)
        .async(handler, DataSourceTestConnectionManagerCompanionPerformTestConnectionResClosure2x1x1x1(project))
    }

    // On failure the result argument is null and the error is set. On success the error argument
    // is null.
    publisher.finished(project, config, res.getOrNull(), res.exceptionOrNull())

    return res.getOrThrow()
  }
}
