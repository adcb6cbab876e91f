/*
 * Implements the database UI service mostly by forwarding each call to an existing UI helper, and
 * wraps console requests in a new ConsoleDataRequestUi on every call. Its own logic is the
 * low-introspection-level confirmation. Each public confirmAndRunSync and askIfAbort overload
 * builds a yes-button text and a Runnable, then passes them to confirmTextAndRunSync. That method
 * shows one yes/no/cancel dialog and runs the Runnable only on yes. The SSL passphrase request is
 * a suspend function that reads the stored passphrase and hands it to a prompt run inside a
 * traceable frame.
 */
package com.intellij.database.view

import com.intellij.codeInsight.documentation.QuickDocUtil
import com.intellij.credentialStore.OneTimeString
import com.intellij.database.DatabaseBundle
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.access.DatabaseCredentialsUi
import com.intellij.database.actions.refreshToComplete
import com.intellij.database.connection.throwable.info.ErrorInfo
import com.intellij.database.console.JdbcEngineUtils
import com.intellij.database.dataSource.DataSourceUiUtil
import com.intellij.database.dataSource.DatabaseCredentialsAuthProviderUi
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.introspection.IntrospectionTask
import com.intellij.database.introspection.RunIntrospection
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.run.ConsoleDataRequest
import com.intellij.database.run.ConsoleDataRequestUi
import com.intellij.database.util.DetailsSyncHelper
import com.intellij.database.util.traceableFrame
import com.intellij.database.vfs.DatabaseElementSourceVirtualFileImpl
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.util.Consumer
import com.intellij.util.net.ssl.CertificateManager
import java.util.concurrent.CancellationException
import org.jetbrains.annotations.Nls
import org.jetbrains.concurrency.Promise

class DatabaseUiServiceImpl : DatabaseUiService() {
  override fun applyFix(project: Project, fix: ErrorInfo.Fix, editor: DatabaseConfigEditor?) {
    DataSourceUiUtil.applyFix(project, fix, editor)
  }

  /**
   * A fresh ConsoleDataRequestUi wraps the request here and in the two methods below, so no
   * wrapper state carries over between calls; the returned navigator is whatever that wrapper's
   * reportError produces.
   */
  override fun reportError(request: ConsoleDataRequest, errorInfo: ErrorInfo): DataRequest.CoupledWithEditor.ErrorNavigator {
    return ConsoleDataRequestUi(request).reportError(errorInfo)
  }

  override fun reportWarning(request: ConsoleDataRequest, info: JdbcEngineUtils.EngineWarningExceptionInfo) {
    ConsoleDataRequestUi(request).reportWarning(info)
  }

  /**
   * The request may be null and is passed to the wrapper unchanged.
   */
  override fun updateConsoleUI(request: ConsoleDataRequest?, scrollToQuery: Boolean) {
    ConsoleDataRequestUi(request).updateConsoleUI(scrollToQuery)
  }

  override fun selectInDatabaseView(element: PsiElement, requestFocus: Boolean): Promise<Void?> {
    return DatabaseView.select(element, requestFocus)
  }

  override fun reloadIfNeeded(project: Project, file: DatabaseElementSourceVirtualFileImpl?) {
    DatabaseEditorHelper.reloadIfNeeded(project, file)
  }

  override fun updateQuickDocAsync(element: PsiElement, prefix: CharSequence, provider: Consumer<Consumer<Any>>) {
    QuickDocUtil.updateQuickDocAsync(element, prefix, provider)
  }

  override fun askChangePassword(project: Project?): String {
    return DatabaseCredentialsAuthProviderUi.askChangePassword(project)
  }

  override fun newOneTimeInstance(credentials: DatabaseCredentials): DatabaseCredentials {
    return DatabaseCredentialsUi.newOneTimeInstance(credentials)
  }

  /**
   * Uses the generic abort-and-introspect button text; the caller decides what work runs when that
   * button is chosen.
   */
  override fun confirmAndRunSync(project: Project, actionName: String, sync: Runnable): Boolean {
    val whatToDoText = DatabaseBundle.message("button.abort.increase.introspection.level.AbortAndIntrospect")
    return confirmTextAndRunSync(project, actionName, whatToDoText, sync)
  }

  /**
   * The yes button text includes the recommendation's title, and choosing it starts an
   * asynchronous introspection of the data source limited to the recommendation's tasks.
   */
  override fun confirmAndRunSync(project: Project, dataSource: LocalDataSource, actionName: String, recommendation: DetailsSyncHelper.Recommendation): Boolean {
    val whatToDoText = DatabaseBundle.message("button.abort.increase.introspection.level.AbortAndWhatIsRecommended", recommendation.title)
    return confirmTextAndRunSync(project, actionName, whatToDoText) {
      RunIntrospection.runAsyncIntrospection(project, dataSource, recommendation.tasks)
    }
  }


  /**
   * Both askIfAbort overloads reuse the generic button text; this one introspects the given tasks,
   * while the overload below refreshes only the single element through refreshToComplete.
   */
  override fun askIfAbort(project: Project,
                          dataSource: LocalDataSource,
                          actionName: String,
                          tasks: List<IntrospectionTask>): Boolean {
    return confirmAndRunSync(project, actionName) {
      RunIntrospection.runAsyncIntrospection(project, dataSource, tasks)
    }
  }

  override fun askIfAbort(actionName: String, project: Project, dataSource: LocalDataSource, element: BasicElement): Boolean {
    return confirmAndRunSync(project, actionName) {
      refreshToComplete(project, dataSource, setOf(element))
    }
  }

  companion object {
    private fun confirmTextAndRunSync(project: Project,
                                      actionName: String,
                                      whatToDoText: @NlsContexts.DialogMessage String,
                                      sync: Runnable): Boolean {
      // A trailing ellipsis is trimmed from the action name for the title, so an action named
      // "Drop…" yields a title built from "Drop".
      val title = DatabaseBundle.message("dialog.title.low.introspection.level", StringUtil.trimEnd(actionName, "…"))
      val questionText = DatabaseBundle.message("notification.content.results.might.be.wrong.due.to.low.level")
      val result = MessageDialogBuilder.yesNoCancel(title, questionText).yesText(whatToDoText).noText(
        DatabaseBundle.message("button.force.continue")).show(project)


      // Only the no button, labelled as force continue, yields false. Yes runs sync first and then
      // returns true; cancel returns true without running anything. Messages.OK has the same code
      // as the yes result.
      if (result == Messages.NO) return false
      if (result == Messages.OK) sync.run()
      return true
    }
  }

  /**
   * Pairs the certificate manager's default store path with a fixed store password string.
   */
  override fun getIdeStoreParams(): Pair<String, String> {
    return Pair(CertificateManager.DEFAULT_PATH, "changeit")
  }

  override suspend fun askSslCredentials(project: Project, dataSource: LocalDataSource, dc: DatabaseCredentials,
                                         message: @Nls String?, error: Boolean): OneTimeString? {
    // For the default project no prompt is shown; the call fails with CancellationException rather
    // than returning null.
    if (project.isDefault) throw CancellationException("default project")
    // The stored passphrase is passed to the prompt together with the error flag and message, and
    // the prompt's result, null included, is returned as is.
    val previous = dc.getSslPassphrase(dataSource)

    @Suppress("UnstableApiUsage")
    return traceableFrame(DatabaseBundle.message("progress.title.re.ask.credentials"),
                          DatabaseUiServiceImplSslPassphrasePrompt(dc, dataSource, previous, project, error, message))
  }
}
