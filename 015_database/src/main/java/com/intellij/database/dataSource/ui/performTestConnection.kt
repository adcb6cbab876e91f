/*
 * Starts a connection test by switching to the IO dispatcher with frame.element added to the
 * coroutine context, then delegating to performTestConnectionInner, which does the work and
 * reports the outcome to the listener.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.ErrorHandler
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun performTestConnection(frame: AsyncTask.Frame,
                                  publisher: DataSourceTestConnectionManager.Listener,
                                  project: Project,
                                  config: DatabaseConnectionConfig,
                                  askPassword: Boolean,
                                  credentials: DatabaseCredentials,
                                  handler: ErrorHandler) = withContext(Dispatchers.IO + frame.element) {
  // The blocking connection work runs on an IO thread; the calling coroutine resumes in its own
  // context once the test returns or throws.
  performTestConnectionInner(publisher, project, config, askPassword, credentials, handler)
}
