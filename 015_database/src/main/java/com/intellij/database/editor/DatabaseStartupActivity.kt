/*
 * Runs once for each opened project. It first subscribes a listener that retitles console views
 * when database PSI events arrive. Then, on the EDT, it starts session listening, installs the
 * editor factory listener and registers the editor notification listeners.
 */
package com.intellij.database.editor

import com.intellij.database.console.JdbcConsole
import com.intellij.database.console.session.DatabaseSessionViewService
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DataSourceUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DatabaseStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    configureConsole(project)

    // The subscription above is made on the caller's context. Only these three setup calls are
    // moved to the UI thread.
    withContext(Dispatchers.EDT) {
      DatabaseSessionViewService.getInstance().databaseSessionContributorListenSessions()
      DatabaseEditorHelper.installEditorFactoryListener(project)
      DatabaseEditorNotifications.registerListeners(project)
    }
  }

  // Refreshes the titles of open console views whenever data sources change
  private fun configureConsole(project: Project) {
    val connection = project.messageBus.connect()
    // The listener ignores the event it receives and rescans every active console of the project
    // on each notification.
    connection.subscribe(DbPsiFacade.TOPIC, DbPsiFacade.Listener { _ ->
      val dbFacade = DbPsiFacade.getInstance(project)
      val allProjectConsoles = JdbcConsole.getActiveConsoles(dbFacade.project)
      for (console in allProjectConsoles) {
        val view = DatabaseSessionViewService.getInstance().getClientViewIfAny(console)
        // A console is retitled only if it has a client view, is still valid and still points at a
        // valid data source. All other consoles are skipped.
        if (view != null && console.isValid && DataSourceUtil.isDataSourceValid(dbFacade, console.dataSource)) {
          val title = console.displayName
          view.setConsoleTitle(title)
          // The view title and the content tab name get the same display name, so the two stay in
          // step.
          view.content.displayName = title
        }
      }
    })
  }
}
