/*
 * Runs a data source's test connection from its configuration editor and reports the outcome per
 * session template, as an icon and an HTML details balloon. testConnectionAsync launches
 * testConnection in the editor's coroutine scope. testConnection works on the EDT: it checks
 * driver files and the URL, picks the data source or one session template as the connection
 * config, and runs the check as an async job kept in a TestInfo so it can be cancelled. The
 * companion turns a TestConnectionResult and the ErrorHandler's contents into a
 * ProcessedTestConnectionResult, which becomes a Status whose fail value drives the icon, colours
 * and links. The cached map and the balloon field are the shared state, and setStatus is where a
 * TestInfo's job and status are swapped and the configurable is notified.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.DatabaseBundle.message
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.connection.throwable.info.ErrorInfo
import com.intellij.database.console.ExecutionEnvironmentHelper
import com.intellij.database.console.KeepAliveActionDescriptor
import com.intellij.database.dataSource.DataSourceConfigurable
import com.intellij.database.dataSource.DataSourceInfo
import com.intellij.database.dataSource.DataSourceUiUtil
import com.intellij.database.dataSource.DatabaseAuthProvider
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionManager
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.DatabaseDriverClasspathManager
import com.intellij.database.dataSource.DatabaseDriverUtils
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.artifacts.ArtifactFilesSource
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext
import com.intellij.database.dataSource.artifacts.DatabaseArtifactManager
import com.intellij.database.dataSource.connection.statements.Configuration
import com.intellij.database.dataSource.connection.statements.SmartStatementSource
import com.intellij.database.dataSource.connection.statements.SmartStatements
import com.intellij.database.dataSource.validation.DatabaseDriverValidator
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.dialects.DatabaseErrorHandler
import com.intellij.database.dialects.DatabaseFixFactory
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.AsyncUtil
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.Version
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.database.view.ui.DatabaseConfigSideTab
import com.intellij.icons.AllIcons
import com.intellij.ide.IdeCoreBundle
import com.intellij.ide.actions.SearchWebAction
import com.intellij.ide.nls.NlsMessages
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.ide.progress.withModalProgress
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ThreeState
import com.intellij.util.io.blockingDispatcher
import com.intellij.util.io.computeDetached
import com.intellij.util.messages.Topic
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.UIUtil

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CancellationException

import javax.swing.Icon
import javax.swing.event.HyperlinkEvent

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.Nls

private val logger = fileLogger()

class DataSourceTestConnectionManager(val configurable: DataSourceConfigurable) {
  internal val project : Project = configurable.project
  // One TestInfo per session template id, with the null key standing for the data source itself.
  // testConnection and getInfo create entries on first use and nothing removes them, so
  // resetStatus reaches every entry ever requested.
  private val cached = HashMap<String?, TestInfo>()
  // The details balloon now on screen, if any. hideDetails clears the field before hiding, so a
  // second hide finds null and does nothing.
  @Volatile
  private var balloon : Balloon? = null

  // The test is launched in the configurable's coroutine scope with the default modality state as
  // context. The template id list and the flag go to the closure object that forms the coroutine
  // body.
  fun testConnectionAsync(sessionTemplateId: List<String>, checkConfiguration: Boolean) {
    configurable.coroutineScope.launch(ModalityState.defaultModalityState().asContextElement(),
                                       block = DataSourceTestConnectionManagerTestConnectionAsyncClosure(sessionTemplateId, this, checkConfiguration))
  }

  // The whole body runs on the EDT because it shows dialogs and edits the editor state. It returns
  // null when it stops early (incomplete driver files, blank URL, unknown template id) and
  // otherwise returns what applyTestConnectionResult yields.
  suspend fun testConnection(sessionTemplateId: String?, checkConfiguration: Boolean) = withContext(Dispatchers.EDT) {
    val info = cached.computeIfAbsent(sessionTemplateId, ::TestInfo)
    // A null status with cancel=true cancels any job still recorded for this template and clears
    // the previous result before the new test starts.
    setStatus(info, null, null, true)
    val tempDataSource = configurable.getTempDataSourceForConnection()
    info.info = tempDataSource.info.copy()
    // Driver files are checked only on request. handleIncompleteConfiguration returns false on
    // every path, so invalid artifacts always end this call here; a rerun, if any, happens inside
    // that method.
    if (checkConfiguration && !areArtifactsValid(tempDataSource)) {
      if (!handleIncompleteConfiguration(tempDataSource, sessionTemplateId)) return@withContext null
    }
    if (tempDataSource.url.isNullOrBlank()) {
      Messages.showErrorDialog(DatabaseBundle.message("message.text.specify.database.url"),
                               DatabaseBundle.message("DataSourceConfigurable.connect")
      )
      configurable.urlEditor.requestUrlFocus()
      return@withContext null
    }
    // A null id tests the data source itself; an id that matches no session template ends the call
    // with null.
    val config = if (sessionTemplateId == null) tempDataSource
    else tempDataSource.getSessionTemplates().find { it.templateId == sessionTemplateId } ?: return@withContext null
    // Auth provider, stored credentials and a full copy of the data source are captured before the
    // test, so that changes made while it runs can be detected afterwards.
    configurable.hidePasswords()
    val prevAuthProvider = DatabaseAuthProvider.get(config)
    val prevCredentials = DatabaseAuthProvider.loadAuthConfig(prevAuthProvider, config, configurable.secretService, true)
    val prevDs = tempDataSource.copy(true)
    val handler = ErrorHandler()
    // runCatching also catches cancellation thrown by await, so a cancelled test reaches
    // applyTestConnectionResult as e instead of escaping.
    val testResult = runCatching { performTestConnection(config, info, handler) }
    val r = testResult.getOrNull()
    val e = testResult.exceptionOrNull()
    AsyncUtil.addUnhandledError(handler, e, config.dataSource, project)
    // The editor is reset from the temporary data source only if the test changed its
    // configuration.
    if (!prevDs.equalConfiguration(tempDataSource)) {
      configurable.reset(tempDataSource, false)
    }
    // Credentials count as changed when the auth provider differs, or when it is the same but the
    // reloaded auth config no longer equals the captured one. Only then are they reloaded into the
    // editor.
    var eqCredentials = DatabaseAuthProvider.get(config) == prevAuthProvider
    if (eqCredentials) {
      val curCredentials = DatabaseAuthProvider.loadAuthConfig(prevAuthProvider, config, configurable.secretService, true)
      eqCredentials = curCredentials == prevCredentials
    }
    if (!eqCredentials) {
      configurable.reloadCredentials()
    }
    applyTestConnectionResult(config, info, handler, r, e)
  }

  // Explains why the configuration cannot be tested and offers a way to complete it. Every path
  // returns false. When the user accepts a download or fix, showDialog reruns the test itself.
  private suspend fun handleIncompleteConfiguration(ds: LocalDataSource, sessionTemplateId: String?): Boolean {
    when {
      // A blank URL only produces an error dialog; the driver is not examined.
      ds.url.isNullOrBlank() -> {
        Messages.showDialog(
          project,
          DatabaseBundle.message("DataSourceConfigurable.no.url"),
          DatabaseBundle.message("DataSourceConfigurable.incomplete"),
          arrayOf(Messages.getOkButton()),
          0,
          Messages.getErrorIcon())
      }
      else -> {
        val context = DatabaseArtifactContext.getInstance(project, ds)
        // Checked again because this branch is reached for any non-blank URL. With valid artifacts
        // no dialog is shown.
        if (!areArtifactsValid(ds)) {
          val driver = ds.databaseDriver
          val provided = driver?.artifacts ?: emptyList()
          when {
            // The driver lists no artifacts at all. The navigate offer needs a driver, because a
            // null driver also lands here.
            provided.isEmpty() -> {
              val res = Messages.showYesNoDialog(
                project,
                DatabaseBundle.message("DataSourceConfigurable.no.driver.files"),
                DatabaseBundle.message("DataSourceConfigurable.incomplete"),
                DatabaseBundle.message("DataSourceConfigurable.configure.driver"),
                Messages.getCancelButton(),
                Messages.getErrorIcon())
              if (driver != null && res == Messages.YES) configurable.controller.navigateTo(driver, true)
            }
            // A non-empty provided list implies a driver exists. This case covers some artifact
            // whose version cannot be resolved.
            provided.any { DatabaseArtifactManager.resolveVersion(driver, it) == null } -> {
              val res = Messages.showYesNoDialog(
                project,
                DatabaseBundle.message("DataSourceConfigurable.invalid.provided"),
                DatabaseBundle.message("DataSourceConfigurable.incomplete"),
                DatabaseBundle.message("DataSourceConfigurable.configure.driver"),
                Messages.getCancelButton(),
                Messages.getErrorIcon()
              )
              if (res == Messages.YES) configurable.controller.navigateTo(driver, true)
            }
            else -> {
              val artifacts = DatabaseArtifactManager.getArtifacts()
              // Tells apart files that are downloaded but not selected from files that are
              // missing, which picks the message and the button text below.
              val downloaded = DatabaseDriverUtils.isDriverFilesUpToDate(artifacts, driver!!, provided, context)
              // showDialog returns true only when the user declines. Accepting runs the download
              // and a fresh test, and this call then returns false at once.
              if (!showDialog(
                  DatabaseBundle.message(if (downloaded) "DataSourceConfigurable.drivers.not.configured" else "DataSourceConfigurable.drivers.not.downloaded"),
                  DatabaseBundle.message("DataSourceConfigurable.incomplete"),
                  DatabaseBundle.message(if (downloaded) "DataSourceConfigurable.switch.to.latest" else "DataSourceConfigurable.download.driver"),
                  Messages.getCancelButton(),
                  sessionTemplateId,
                  { DatabaseDriverValidator.createDownloaderTask(ds, configurable.controller, project).run(ProgressManager.getGlobalProgressIndicator()) },
                  IdeCoreBundle.message("progress.download.0.title", "Driver Files")
                )
              ) return false
              // If the driver is gone, or the classpath manager offers no fix, nothing more is
              // shown.
              val artifactProblems =
                ds.databaseDriver?.let {
                  DatabaseDriverClasspathManager.getInstance(project)
                    .getArtifactProblemsFix(
                      it, context = context)
                } ?: return false
              showDialog(
                artifactProblems.message,
                DatabaseBundle.message("DataSourceConfigurable.incomplete"),
                artifactProblems.fixName,
                Messages.getCancelButton(),
                sessionTemplateId,
                { artifactProblems.fixActions.forEach { it.invoke() } },
                artifactProblems.fixProgressMessage)
            }
          }
        }
      }
    }
    return false
  }

  // Asks a yes/no question with an error icon. On yes it runs task under a modal progress, reruns
  // testConnection with checks enabled and returns false. On no it returns true. The rerun is
  // nested inside the current call, so the outer coroutine waits for it to finish.
  private suspend fun showDialog(
    @NlsContexts.DialogMessage message: String,
    @NlsContexts.DialogTitle title: String,
    @NlsContexts.Button yesText: String,
    @NlsContexts.Button noText: String,
    sessionTemplateId: String?,
    task: () -> Unit,
    @NlsContexts.ModalProgressTitle taskMessage: String): Boolean {
    val res = Messages.showYesNoDialog(project, message, title, yesText, noText, Messages.getErrorIcon())
    if (res == Messages.YES) {
      withModalProgress(project, taskMessage) { showDialogTask(task) }
      testConnection(
        sessionTemplateId, true)
    }
    else {
      return true
    }
    return false
  }

  // Counts driver files as valid only when they resolve from the application directory source. A
  // data source with no driver is never valid.
  private fun areArtifactsValid(ds: LocalDataSource): Boolean {
    val driver = ds.databaseDriver
    return driver != null &&
           DatabaseDriverUtils.getDriverFilesSource(DatabaseArtifactManager.getArtifacts(), driver.artifacts, emptyList(), DatabaseArtifactContext.getInstance(project, ds)) == ArtifactFilesSource.APP_DIRECTORY
  }

  // The async job is recorded in info so that the Cancel link and the animated icon can reach it.
  // cancel=true first drops any job still recorded. await rethrows the job's failure or
  // cancellation to the caller.
  private suspend fun performTestConnection(config: DatabaseConnectionConfig, info: TestInfo, handler: ErrorHandler) = coroutineScope {
    val tcJob = async { tcJob(config, handler) }
    setStatus(info, null, tcJob, true)
    tcJob.await()
  }

  // A cancellation with no recorded errors just clears the status, so no result is shown. Anything
  // else is processed and displayed, including a cancellation that left errors behind.
  private fun applyTestConnectionResult(
    config: DatabaseConnectionConfig,
    info: TestInfo,
    handler: ErrorHandler,
    r: TestConnectionResult?,
    e: Throwable?
  ) = when {
    AsyncUtil.isCancellation(e) && !handler.hasErrors() -> {
      setStatus(info, null, null, false)
    }
    else -> {
      val processed = processTestConnectionResult(r, config, handler)
      // The last argument offers the "specify version" link. It is true only when the test failed
      // (state YES), the data source version is coarsely equal to zero, and there are no fixes to
      // suggest.
      val status = Status(processed.state, processed.dataSourceInfo, processed.stateText, processed.summary, processed.fixes,
                          processed.state == ThreeState.YES && Version.ZERO.eqCoarse(config.dataSource.version) && processed.fixes.isEmpty())
      // The info snapshot is taken again after the test, which may have filled in the database
      // version.
      info.info = config.dataSource.info.copy()
      configurable.updateDatabaseInfo(config.dataSource)
      setStatus(info, status, null, false)
      configurable.controller.refresh()
    }
  }

  companion object {

    /**
     * Application message bus topic. The static performTestConnection publishes started on it
     * before each background test.
     */
    val TOPIC: Topic<Listener> = Topic<Listener>(
      "DataSourceTestConnectionManager.Listener",
      Listener::class.java
    )

    /**
     * failed is read before warnings and the keep-alive error are copied into the handler. As a
     * result, only errors recorded during the connection itself suppress the success summary;
     * entries added afterwards still appear after it.
     */
    fun processTestConnectionResult(
      testConnectionResult: TestConnectionResult?,
      config: DatabaseConnectionConfig,
      handler: ErrorHandler
    ): ProcessedTestConnectionResult {
      val failed = handler.hasErrors()
      addWarningsAndErrors(handler, testConnectionResult, config)
      val summary = createSummary(handler, testConnectionResult, failed)
      val state = getState(handler, testConnectionResult)
      val stateText = getTextForState(state, testConnectionResult)
      val dataSourceInfo = DataSourceUtil.formatDataSourceInfoString(config.dataSource)

      val fixes = handler.getFixes()
      return ProcessedTestConnectionResult(
        state = state,
        dataSourceInfo = dataSourceInfo,
        stateText = stateText,
        summary = summary,
        fixes = fixes
      )
    }

    /**
     * Publishes started for the config on the application bus, then runs the top-level
     * performTestConnection under a background progress titled with the frame name. Its result is
     * returned unchanged.
     */
    suspend fun performTestConnection(
      project: Project,
      config: DatabaseConnectionConfig,
      credentials: DatabaseCredentials,
      handler: ErrorHandler,
      askPassword: Boolean,
    ) : TestConnectionResult? {
      val publisher = ApplicationManager.getApplication().messageBus.syncPublisher<Listener>(TOPIC)
      publisher.started(project, config)
      val frame = AsyncTask.frame(DatabaseBundle.message("message.text.connection.title"))
      return withBackgroundProgress(project, frame.name) {
        com.intellij.database.dataSource.ui.performTestConnection(frame, publisher, project, config, askPassword, credentials, handler)
      }
    }

    /**
     * Database warnings are copied into the handler. A keep-alive error is turned into the
     * DBMS-specific error info, and a fix that changes the keep-alive query is added when a fix
     * factory is available.
     */
    private fun addWarningsAndErrors(
      handler: ErrorHandler,
      testConnectionResult: TestConnectionResult?,
      config: DatabaseConnectionConfig
    ) {
      testConnectionResult?.warnings?.forEach {
        handler.add(it)
      }
      testConnectionResult?.keepAliveError?.let {
        handler.add(DatabaseConnectionManager.getSpecialErrorInfo(it, config.dataSource, testConnectionResult.project))
        DatabaseFixFactory.getInstance()?.let { handler.getFixes().add(it.changeKeepAliveQuery(config.databaseDriver)) }
      }
    }

    /**
     * Example: with no earlier failure, a result present and no errors, the text is the success
     * summary alone. If errors were recorded, it becomes success summary, a blank line, then the
     * handler summary. With no result, it is the handler summary or the empty string.
     */
    private fun createSummary(
      handler: ErrorHandler,
      testConnectionResult: TestConnectionResult?,
      failed: Boolean
    ): String {
      var summary = ""
      if (!failed && testConnectionResult != null) {
        summary += createSuccessSummary(testConnectionResult)
      }
      if (handler.hasErrors()) {
        if (summary.isNotEmpty()) {
          summary += "\n\n"
        }
        summary += handler.getSummary()
      }
      return summary
    }

    /**
     * The message uses choice arguments: the ping formatted as a duration; 1 or 0 for keep-alive
     * success; the SSL state lower-cased, or empty when null; and 1 when SSL is null or UNSURE,
     * which selects the no-SSL wording.
     */
    private fun createSuccessSummary(testConnectionResult: TestConnectionResult): String {
      val sslState = testConnectionResult.sslState
      return message(
        "text.ping.choice.keep.alive.query.results.in.error.choice.ssl",
        NlsMessages.formatDuration(testConnectionResult.ping),
        if (testConnectionResult.keepAliveResult) 1 else 0,
        if (sslState == null) "" else StringUtil.toLowerCase(sslState.toString()),
        if (sslState == null || sslState == ThreeState.UNSURE) 1 else 0
      )
    }

    /**
     * YES means the test failed, as in Status.fail. Any handler error gives YES. A null result, or
     * a passed keep-alive with no warnings, gives NO (success); && binds before ||. Example:
     * keep-alive passed with 2 warnings gives UNSURE, and so does a failed keep-alive.
     */
    private fun getState(handler: ErrorHandler, testConnectionResult: TestConnectionResult?) = when {
      handler.hasErrors() -> ThreeState.YES
      testConnectionResult == null || testConnectionResult.keepAliveResult && testConnectionResult.warnings.isEmpty() -> ThreeState.NO
      else -> ThreeState.UNSURE
    }

    /**
     * For UNSURE the present reasons are joined. A failed keep-alive together with warnings gives
     * "<keep-alive text> / <warning text>".
     */
    private fun getTextForState(state: ThreeState, testConnectionResult: TestConnectionResult?) = when (state) {
      ThreeState.YES -> message("test.connection.status.failed")
      ThreeState.NO -> message("test.connection.status.succeeded")
      else -> sequenceOf(
        when {
          testConnectionResult?.keepAliveResult == false -> message("test.connection.status.keep.alive.fail")
          else -> null
        },
        when {
          testConnectionResult?.warnings?.isNotEmpty() == true -> message("test.connection.status.database.returned.warning")
          else -> null
        }
      ).filterNotNull().joinToString(" / ")
    }

    /**
     * Collects the connection's warnings first, then pings, filling one new result.
     */
    internal suspend fun testConnection(
      project: Project,
      connection: DatabaseConnection
    ): TestConnectionResult = TestConnectionResult(project).apply {
      handleWarnings(project, connection, this)
      pingDatabase(project, connection, this)
    }

    private fun handleWarnings(project: Project, connection: DatabaseConnection, r: TestConnectionResult) {
      val eh = DatabaseErrorHandler.EP.forDbms(connection.dbms)
      val dataSource = connection.connectionPoint.dataSource
      // Each remote warning is converted by the DBMS-specific error handler, so warnings keep
      // their order in the result.
      val warnings = connection.remoteConnection.allWarnings.map { eh.getErrorInfo(project, dataSource, it) }
      r.warnings.addAll(warnings)
    }

    /**
     * ping is the wall time of the keep-alive query, measured on failure as well. The SSL state is
     * read from the DBMS helper after the query either way.
     */
    private suspend fun pingDatabase(project: Project, connection: DatabaseConnection, r: TestConnectionResult) {
      val query = KeepAliveActionDescriptor.getKeepAliveQuery(project, connection.connectionPoint.dataSource)
      val stmt = SmartStatements.poweredBy(connection).simple(Configuration.sourced(SmartStatementSource.SYSTEM)).barren()
      val start = System.currentTimeMillis()
      try {
        // The statement's cancel is passed as the callback, so cancelling this coroutine can stop
        // the running query.
        computeDetachedAndCancel({ stmt.cancel() }, DataSourceTestConnectionManagerPingQuery(stmt, query))
        r.keepAliveResult = true
      }
      catch (e: Exception) {
        r.keepAliveResult = false
        r.keepAliveError = e
      }
      r.ping = System.currentTimeMillis() - start
      r.sslState = ExecutionEnvironmentHelper.EP.forDbms(connection.dbms).getSslState(connection)
    }

    /**
     * The action runs detached from this coroutine, and ensureActive throws if this coroutine was
     * cancelled while waiting. Kotlin's CancellationException is the java.util.concurrent one, so
     * coroutine cancellation is caught here. The cancellation callback is then started as an async
     * job in GlobalScope on the blocking dispatcher, and the exception is not rethrown.
     */
    private suspend fun computeDetachedAndCancel(cancellation: () -> Unit, action: suspend () -> Unit) {
      try {
        computeDetached(action = DataSourceTestConnectionManagerDetachedAction(action))
        coroutineContext.ensureActive()
      } catch (c: CancellationException) {
        GlobalScope.async(blockingDispatcher, block = DataSourceTestConnectionManagerDetachedCancellation(cancellation))
      }
    }

  }

  // The outcome of processTestConnectionResult. state uses YES for failure, and stateText is the
  // short label shown in bold in the balloon.
  class ProcessedTestConnectionResult(
    val state: ThreeState,
    val dataSourceInfo: @Nls String,
    val stateText: @NlsContexts.LinkLabel String,
    val summary: String,
    val fixes: List<ErrorInfo.Fix>,
  )

  // Filled by testConnection. keepAliveResult stays false until the ping query succeeds. sslState
  // starts as UNSURE and is overwritten by the DBMS helper.
  class TestConnectionResult(val project: Project) {
    var ping = 0L
    var keepAliveResult = false
    var keepAliveError: Throwable? = null
    var sslState: ThreeState? = ThreeState.UNSURE
    val warnings: MutableList<ErrorInfo> = ArrayList<ErrorInfo>()
  }

  interface Listener {
    fun started(project: Project, connectionPoint: DatabaseConnectionPoint)
    fun finished(project: Project, connectionPoint: DatabaseConnectionPoint, result: TestConnectionResult?, th: Throwable?)
  }

  // With cancel=true the recorded job is cancelled and forgotten before job is stored. A null job
  // with cancel=false keeps the current job. update is always called, which refreshes the editor.
  private fun setStatus(info: TestInfo, status: Status?, job: Job?, cancel: Boolean) {
    info.status = status
    if (cancel) {
      info.job?.cancel()
      info.job = null
    }
    job?.let { info.job = it }
    update(info)
  }

  // A completed job is dropped, so the icon and the Cancel link stop showing progress.
  private fun update(info: TestInfo) {
    info.job?.takeIf { it.isCompleted }?.let {
      info.job = null
    }
    configurable.onTestConnectionUpdate(info)
  }

  // Per-template state read by the editor: the running job, the last status, and the data source
  // info captured at test time.
  class TestInfo(val sessionTemplateId: String?) {
    var job: Job? = null
    var status: Status? = null
    var info: DataSourceInfo? = null

    /**
     * The status wins over the job, so a finished result keeps its icon. The animated icon appears
     * only while a job runs and no status exists.
     */
    val icon: Icon
      get() {
        return when {
          status?.fail == ThreeState.YES -> AllIcons.General.Error
          status?.fail == ThreeState.UNSURE -> AllIcons.General.BalloonWarning
          status?.fail == ThreeState.NO -> AllIcons.RunConfigurations.TestPassed
          job != null -> AnimatedIcon.Default.INSTANCE
          else -> EmptyIcon.ICON_16
        }
      }
  }

  private fun hideDetails() {
    val prev = balloon
    balloon = null
    prev?.hide()
  }

  // Any open balloon is closed first, so at most one is shown by this manager at a time.
  fun showDetails(pt: RelativePoint, info: TestInfo) {
    hideDetails()
    val tmp = createBalloon(info)
    tmp.show(pt, Balloon.Position.above)
    balloon = tmp
  }

  // The link listener hides the balloon only when handleDetailsLink reports the link as handled.
  // The balloon is disposed together with the configurable.
  fun createBalloon(info: TestInfo): Balloon {
    return JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(
      detailsHtml(info),
      null,
      UIUtil.getLabelTextForeground(),
      UIUtil.getPanelBackground()
    ) { if (handleDetailsLink(info, it)) hideDetails() }
      .setDisposable(configurable).createBalloon()
  }

  // A two-row table: the status and the action links in the first row, and the details spanning
  // both columns in the second.
  @Suppress("HardCodedStringLiteral")
  private fun detailsHtml(info: TestInfo) = HtmlChunk.tag("table").child(HtmlChunk.tag("tr")
                                                                           .child(statusChunk(info).wrapWith("td"))
                                                                           .child(actionsChunk(info).wrapWith("td").style("text-align: right")))
    .child(HtmlChunk.tag("tr").child(detailsChunk(info).wrapWith("td").attr("colspan", "2"))).toString()

  // Without a status, a placeholder NO status built from the temporary data source shows only the
  // info line, with no details or fixes.
  private fun detailsChunk(info: TestInfo) = (info.status ?: Status(ThreeState.NO, DataSourceUtil.formatDataSourceInfoString(configurable.getTempDataSource()), "", null, emptyList())).asHtml()

  private fun statusChunk(info: TestInfo): HtmlChunk.Element {
    val status = info.status
    // Text priority: the status label, otherwise "in progress" while a job runs, otherwise "last
    // known".
    val statusText = if (status != null) {
      status.stateText
    }
    else if (info.job != null) {
      DatabaseBundle.message("test.connection.status.in.progress")
    }
    else {
      DatabaseBundle.message("test.connection.status.last.known")
    }
    val element = HtmlChunk.text(statusText).bold()
    return when (status?.fail) {
      ThreeState.YES -> element.style("color: ${ColorUtil.toHtmlColor(JBColor.RED)}")
      ThreeState.UNSURE -> element.style("color: ${ColorUtil.toHtmlColor(JBColor.ORANGE.darkVariant)}")
      ThreeState.NO -> element.style("color: ${ColorUtil.toHtmlColor(DatabaseConfigSideTab.DIM_GREEN)}")
      else -> element.style("color: ${ColorUtil.toHtmlColor(JBColor.GRAY)}")
    }
  }

  // The link descriptions here must match the cases in handleDetailsLink. Search and
  // troubleshooting appear only after a failed test.
  private fun actionsChunk(info: TestInfo): HtmlChunk {
    val hb = HtmlBuilder()
    hb.appendRaw("&emsp;&emsp;")

    if (info.job != null) {
      hb.appendLink("cancel", message("test.connection.action.cancel"))
      hb.appendRaw("&emsp;")
    }
    hb.appendLink("copy", message("test.connection.action.copy"))
    if (info.status?.fail == ThreeState.YES) {
      hb.appendRaw("&emsp;")
      hb.appendLink("search", message("test.connection.action.search.error"))
      hb.appendRaw("&emsp;")
      hb.appendLink("troubleshooting", message("DataSourceTestConnectionPanel.troubleshooting"))
    }
    return hb.toFragment()
  }

  // Only ACTIVATED events count. Returning true makes the balloon close. "fixN" and any other link
  // go to the status, and with no status the result is false.
  private fun handleDetailsLink(info: TestInfo, e: HyperlinkEvent): Boolean {
    if (e.eventType != HyperlinkEvent.EventType.ACTIVATED) return false
    val link = e.description
    when (link) {
      "cancel" -> info.job?.cancel()
      "copy" -> CopyPasteManager.copyTextToClipboard(description(info))
      "edit-version" -> manuallySpecifyDbVersion(info)
      "search" -> SearchWebAction.search(description(info))
      "troubleshooting" -> DataSourceUiUtil.showTroubleshooting()
      else -> return info.status?.handleLink(e.description, project, configurable.controller) ?: false
    }
    return true
  }

  // The editor's current database info is stored in info before the dialog opens. It is pushed
  // back and the editor refreshed only if a version was accepted.
  private fun manuallySpecifyDbVersion(info: TestInfo) {
    val dsInfo = configurable.getDatabaseInfo().also { info.info = it }
    if (manuallySpecifyDbVersion(project, dsInfo!!)) {
      configurable.updateDatabaseInfo(dsInfo)
      configurable.onTestConnectionUpdate(info)
      configurable.controller.refresh()
    }
  }

  private fun manuallySpecifyDbVersion(project: Project, info: DataSourceInfo): Boolean {
    // Version.ZERO is treated as unknown, so the dialog opens empty rather than showing it.
    val initial = info.exactVersion.let { if (it == Version.ZERO) null else it }
    val s = Messages.showInputDialog(
      project,
      DatabaseBundle.message("dialog.message.enter.database.version"),
      DatabaseBundle.message("dialog.title.database.version"),
      null,
      initial?.toString(),
      DataSourceTestConnectionManagerManuallySpecifyDbVersionVerStrClosure()
    ) ?: return false
    // Returns false when the dialog is cancelled or Version.of throws on the entered text; the
    // info is then left unchanged.
    return try {
      info.setDatabaseVersion(Version.of(s)); true
    }
    catch (e: Exception) {
      false
    }
  }

  // Copy and search use the status text when there is one, otherwise the data source's formatted
  // info.
  private fun description(info: TestInfo): String {
    return info.status?.describe() ?: DataSourceUtil.formatDataSourceInfoString(configurable.getDataSource())
  }

  fun getInfo(sessionTemplateId: String?): TestInfo {
    return cached.computeIfAbsent(sessionTemplateId, ::TestInfo)
  }

  // Clears every cached status without cancelling running jobs, because cancel is false.
  fun resetStatus() {
    for (value in cached.values) {
      setStatus(value, null, null, false)
    }
  }

  // fail uses YES for failure and UNSURE for warnings. specifyVersion adds a link that asks for
  // the database version.
  class Status(
    val fail: ThreeState, // tc failed
    private val dataSourceInfo: @Nls String,
    val stateText: @NlsContexts.LinkLabel String,
    val details: String?, // short error description
    val fixes: List<ErrorInfo.Fix>, private val specifyVersion: Boolean = false
  ) {

    /**
     * The edit icon link goes after the first line of dataSourceInfo. Example: "A\nB" renders as
     * A, the icon, then "\nB". On failure the info is wrapped in a gray div before details and
     * fixes are appended.
     */
    fun asHtml(): HtmlChunk {
      val sb = HtmlBuilder()
      val endOfFirstLine = dataSourceInfo.indexOf('\n').takeIf { it != -1 }
      sb.append(dataSourceInfo.substring(0, endOfFirstLine ?: dataSourceInfo.length))
      sb.append(HtmlChunk.link("edit-version", editIcon()))
      if (endOfFirstLine != null) {
        sb.append(dataSourceInfo.substring(endOfFirstLine))
      }
      if (fail == ThreeState.YES) {
        sb.clearAndAppend(sb.wrapWith("div").style("color: ${ColorUtil.toHtmlColor(JBColor.gray)}"))
      }
      if (details != null || fixes.isNotEmpty()) {
        sb.br()
        sb.append(details ?: "")
        appendFixes(sb)
      }
      if (specifyVersion) {
        sb.append(HtmlChunk.br())
        sb.appendRaw("&emsp;")
        sb.append(HtmlChunk.link("edit-version", message("specify.version")))
      }
      return sb.toFragment()
    }

    /**
     * dataSourceInfo, plus the details on a new line when present.
     */
    fun describe(): String {
      return if (details == null) dataSourceInfo else dataSourceInfo + "\n" + details
    }

    private fun editIcon(): HtmlChunk.Element {
      return icon(AllIcons.Actions.Edit)
    }

    private fun icon(icon: Icon): HtmlChunk.Element {
      return HtmlChunk.tag("icon").attr("src", GridUtil.getIconPath(icon))
    }

    /**
     * Links are named fix0, fix1 and so on in list order, which handleLink parses back into
     * indexes.
     */
    private fun appendFixes(sb: HtmlBuilder) {
      if (fixes.isEmpty()) {
        return
      }
      sb.append(HtmlChunk.br())

      for (i in 0 until fixes.size) {
        sb.appendRaw("&emsp;")
        sb.append(HtmlChunk.link("fix" + i, fixes[i].name))
      }
    }

    /**
     * Example: "fix2" with three fixes applies fixes[2]. "fix7", or a non-numeric suffix that
     * parses to -1, returns false.
     */
    fun handleLink(desc: String?, project: Project, editor: DatabaseConfigEditor): Boolean {
      if (desc != null && desc.startsWith("fix")) {
        val idx = StringUtil.parseInt(desc.removePrefix("fix"), -1)
        if (idx >= 0 && idx < fixes.size) {
          DataSourceUiUtil.applyFix(project, fixes[idx], editor)
          return true
        }
        else {
          return false
        }
      }
      return false
    }

  }

}
