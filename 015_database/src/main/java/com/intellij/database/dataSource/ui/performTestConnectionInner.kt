/*
 * Builds a connection from the config with the given password prompting and credentials, then runs
 * testEstablishedConnection on it asynchronously. The listener's finished callback is called
 * whether this succeeds or fails, and then the result is returned or the failure is rethrown.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionManager
import com.intellij.database.util.ErrorHandler
import com.intellij.openapi.project.Project

internal suspend fun performTestConnectionInner(publisher: DataSourceTestConnectionManager.Listener,
                                       project: Project,
                                       config: DatabaseConnectionConfig,
                                       askPassword: Boolean,
                                       credentials: DatabaseCredentials,
                                       handler: ErrorHandler) = runCatching {
  // runCatching also catches cancellation, so the listener gets a null exception on success and a
  // null result on failure; getOrThrow then passes any failure on to the caller.
  DatabaseConnectionManager.getInstance()
    .build(project, config)
    .setAskPassword(askPassword)
    .setCredentialsStore(credentials)
    .async(handler) { testEstablishedConnection(project, it) }
}.also { res ->
  publisher.finished(project, config, res.getOrNull(), res.exceptionOrNull())
}.getOrThrow()
