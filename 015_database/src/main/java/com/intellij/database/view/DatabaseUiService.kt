package com.intellij.database.view

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.connection.throwable.info.ErrorInfo
import com.intellij.database.console.JdbcEngineUtils
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.introspection.IntrospectionTask
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.run.ConsoleDataRequest
import com.intellij.database.util.DetailsSyncHelper
import com.intellij.database.vfs.DatabaseElementSourceVirtualFileImpl
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.Consumer
import org.jetbrains.annotations.Nls
import org.jetbrains.concurrency.Promise

/** The questions and the UI the database code asks of the user's side; DatabaseUiServiceImpl is the registered one. */
abstract class DatabaseUiService {
  companion object {
    @JvmStatic
    fun getInstance(): DatabaseUiService = ApplicationManager.getApplication().getService(DatabaseUiService::class.java)
  }

  abstract fun applyFix(project: Project, fix: ErrorInfo.Fix, editor: DatabaseConfigEditor?)

  abstract fun reportError(request: ConsoleDataRequest, errorInfo: ErrorInfo): DataRequest.CoupledWithEditor.ErrorNavigator

  abstract fun reportWarning(request: ConsoleDataRequest, info: JdbcEngineUtils.EngineWarningExceptionInfo)

  abstract fun updateConsoleUI(request: ConsoleDataRequest?, scrollToQuery: Boolean)

  abstract fun selectInDatabaseView(element: PsiElement, requestFocus: Boolean): Promise<Void?>

  abstract fun reloadIfNeeded(project: Project, file: DatabaseElementSourceVirtualFileImpl?)

  /** Shows the prefix in the element's quick documentation and then what the provider (run in the background) gives its consumer. */
  abstract fun updateQuickDocAsync(element: PsiElement, prefix: CharSequence, provider: Consumer<Consumer<Any>>)

  /** Asks for the new password of a login (twice, to confirm it); cancelling throws a ProcessCanceledException. */
  abstract fun askChangePassword(project: Project?): String

  abstract fun newOneTimeInstance(credentials: DatabaseCredentials): DatabaseCredentials

  /**
   * Asks, before the action, whether to abort it and introspect more (running sync), to force it on, or to cancel: true when the
   * action is to be aborted (all but forcing it on).
   */
  abstract fun confirmAndRunSync(project: Project, actionName: String, sync: Runnable): Boolean

  abstract fun confirmAndRunSync(project: Project, dataSource: LocalDataSource, actionName: String,
                                 recommendation: DetailsSyncHelper.Recommendation): Boolean

  abstract fun askIfAbort(project: Project, dataSource: LocalDataSource, actionName: String, tasks: List<IntrospectionTask>): Boolean

  abstract fun askIfAbort(actionName: String, project: Project, dataSource: LocalDataSource, element: BasicElement): Boolean

  /** The program's trust store: its path and password. */
  abstract fun getIdeStoreParams(): Pair<String, String>

  /** Asks the passphrase of the data source's SSL key; null when none is given. */
  abstract suspend fun askSslCredentials(project: Project, dataSource: LocalDataSource, dc: DatabaseCredentials,
                                         message: @Nls String?, error: Boolean): OneTimeString?
}
