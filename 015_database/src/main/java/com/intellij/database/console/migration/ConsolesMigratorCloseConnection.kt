/*
 * Detaches the console from its session on the EDT, then hands the session to
 * closeSessionIfNeeded. Any exception, including a failed cast to DatabaseSessionClient, is caught
 * and logged as an error rather than thrown to the caller.
 */
package com.intellij.database.console.migration

import com.intellij.database.console.JdbcConsole
import com.intellij.database.console.client.DatabaseSessionClient
import com.intellij.openapi.application.EDT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ConsolesMigrator.disconnectConsole(console: JdbcConsole) {
  withContext(Dispatchers.EDT) {
    runCatching {
      val session = console.session
      session.detach(console as DatabaseSessionClient)
      LOG.info("Console ${console.virtualFile.path} detached from session")
      // Reached only when the detach call did not throw.
      closeSessionIfNeeded(session)
    }.onFailure {
      LOG.error("Couldn't detach console ${console.virtualFile.path} from session", it)
    }
  }
}
