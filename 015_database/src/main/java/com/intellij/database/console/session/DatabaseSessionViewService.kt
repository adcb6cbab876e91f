package com.intellij.database.console.session

import com.intellij.database.console.client.DatabaseSessionClientWithFile
import com.intellij.database.run.session.LogView
import com.intellij.openapi.application.ApplicationManager

/** The log views of sessions and of their clients with files. */
abstract class DatabaseSessionViewService {
  abstract fun getView(session: DatabaseSession): LogView<DatabaseSession>

  abstract fun getViewIfAny(session: DatabaseSession): LogView<DatabaseSession>?

  abstract fun getClientView(client: DatabaseSessionClientWithFile,
                             configurator: (view: DatabaseClientLogViewBase<DatabaseSessionClientWithFile>) -> Unit): DatabaseClientLogViewBase<DatabaseSessionClientWithFile>

  abstract fun getClientViewIfAny(client: DatabaseSessionClientWithFile): LogView<DatabaseSessionClientWithFile>?

  abstract fun destroyView(client: DatabaseSessionClientWithFile)

  /** Makes the services view list the sessions. */
  abstract fun databaseSessionContributorListenSessions()

  companion object {
    @JvmStatic
    fun getInstance(): DatabaseSessionViewService = ApplicationManager.getApplication().getService(DatabaseSessionViewService::class.java)
  }
}
