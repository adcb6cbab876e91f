/*
 * Decides whether the SQL debugger applies to a data source, routine or statement, and starts
 * debug sessions that run a request through a DBMS-specific controller. startDebugProcess builds a
 * Runner through a chain of createRunner overloads. That chain looks up the facade extension for
 * the session's DBMS, creates a controller and resolves the request to execute. A one-off
 * AsyncProgramRunner then passes the execution environment to Runner.execute, which opens an
 * XDebugger session, readies the controller, runs an auxiliary request and then the real one, and
 * finally closes the controller. A message-bus auditor brackets each statement of the real request
 * with debugBegin and debugEnd on the same controller.
 */
package com.intellij.database.debugger

import com.intellij.database.DbmsExtension
import com.intellij.database.console.client.DatabaseSessionClient
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataAuditor
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.datagrid.GridDataRequest
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.run.audit.DatabaseSessionLogger
import com.intellij.database.script.ScriptModel
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.SearchPath
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.asTextRange
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.sql.psi.SqlStatement
import com.intellij.util.containers.JBIterable
import com.intellij.util.text.UniqueNameGenerator
import com.intellij.xdebugger.XDebuggerManager

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

interface SqlDebugSessionRunner {

  /**
   * Called once the runner is finished, including when execute declines to start because the
   * session is busy.
   */
  var onFinish: (() -> Unit)?

  fun execute(environment: ExecutionEnvironment): Promise<RunContentDescriptor>

  object Handler {

    private val FACADE_EP: DbmsExtension<SqlDebuggerFacade> =
      DbmsExtension("com.intellij.database.debuggerFacade")

    @JvmStatic
    fun LocalDataSource.obtainDebuggerFacadeWhenApplicable(): SqlDebuggerFacade? {
      // When sqlDebuggerIsEnabled() is false, no extension lookup happens and callers treat the
      // result as no debugger.
      if (!sqlDebuggerIsEnabled()) return null
      return FACADE_EP.forDbms(dbms)
    }

    @JvmStatic
    fun checkDebuggerAvailability(dataSource: DasDataSource?, routine: BasicSourceAware?): SqlDebugAvailability {
      // A null or non-local data source, or one whose DBMS has no facade, falls through to
      // DEBUGGER_ABSENT.
      val dataSource = if (dataSource != null) DbImplUtil.getMaybeLocalDataSource(dataSource) else null
      if (dataSource != null) {
        val facade = dataSource.obtainDebuggerFacadeWhenApplicable()
        if (facade != null) {
          // Applicability is checked before canDebug, so a missing or unsupported routine yields
          // DEBUGGER_INAPPLICABLE even if the data source itself could be debugged.
          if (routine == null) return SqlDebugAvailability.DEBUGGER_INAPPLICABLE
          if (!facade.isApplicableToDebugRoutine(routine)) return SqlDebugAvailability.DEBUGGER_INAPPLICABLE
          return if (facade.canDebug(dataSource)) SqlDebugAvailability.DEBUGGER_ENABLED else SqlDebugAvailability.DEBUGGER_DISABLED
        }
      }
      return SqlDebugAvailability.DEBUGGER_ABSENT
    }

    @JvmStatic
    fun checkDebuggerAvailability(localDataSource: LocalDataSource, facade: SqlDebuggerFacade, element: PsiElement): SqlDebugAvailability {
      // Uses the outermost enclosing SqlStatement, so a caret inside a nested query is judged by
      // its whole top-level statement; with no such ancestor the debugger is inapplicable.
      val statement = PsiTreeUtil.getTopmostParentOfType(element, SqlStatement::class.java) ?: return SqlDebugAvailability.DEBUGGER_INAPPLICABLE

      if (!facade.isApplicableToDebugStatement(statement)) return SqlDebugAvailability.DEBUGGER_INAPPLICABLE

      val canDebug = facade.canDebug(localDataSource)
      return if (canDebug) SqlDebugAvailability.DEBUGGER_ENABLED else SqlDebugAvailability.DEBUGGER_DISABLED
    }

    @JvmStatic
    fun startDebugProcess(
      transactionOwner: DatabaseSessionClient,
      scriptIsMeaningful: Boolean,
      virtualFile: VirtualFile,
      rangeMarker: RangeMarker?, searchPath: SearchPath?,
      consoleTitle: String,
      requestFactory: (ScriptModel<*>) -> GridDataRequest,
    ) {
      val session = transactionOwner.session
      val project = session.project
      val titleBase = consoleTitle
      val settings = session.target

      // Creating the runner already evaluates the request factory, which saves the document and
      // builds the script model before the debug environment exists.
      val runner = createRunner(transactionOwner, scriptIsMeaningful, virtualFile, rangeMarker, searchPath, requestFactory)

      val descriptors = RunContentManager.getInstance(project).allDescriptors
      val existingTitles = JBIterable.from(descriptors).map { it.displayName }.toSet()
      // Appends a parenthesised number to the title while it collides with an open run tab's
      // display name, e.g. a second "Debug" tab gets "Debug (n)"; this title is only used when
      // reporting an execution error.
      val title = UniqueNameGenerator.generateUniqueName(titleBase, "", "", " (", ")") { t: String? -> !existingTitles.contains(t) }
      val debugExecutor = DefaultDebugExecutor.getDebugExecutorInstance()
      try {
        // canRun returns false, so the platform never chooses this runner on its own; it is used
        // only by the direct execute call below, which hands the environment to the SQL runner.
        val debugRunner = object : AsyncProgramRunner<RunnerSettings>() {

          override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor> =
            runner.execute(environment)

          override fun getRunnerId() = "sqlDebugSessionRunner"
          override fun canRun(executorId: String, profile: RunProfile) = false
        }
        // The environment is built with this runner and executed immediately; an
        // ExecutionException is reported in the debug tool window under the unique title.
        ExecutionEnvironmentBuilder(project, debugExecutor)
          .runProfile(SqlDebugProfile(titleBase, settings.dataSource.icon))
          .runner(debugRunner)
          .build()
          .let(debugRunner::execute)
      }
      catch (e: ExecutionException) {
        ExecutionUtil.handleExecutionError(project, debugExecutor.getToolWindowId(), title, e)
      }
    }

    fun obtainActualScriptModel(project: Project, virtualFile: VirtualFile, firstOnly: Boolean, rangeMarker: RangeMarker? = null): ScriptModel<*>? {
      val fileDocumentManager = FileDocumentManager.getInstance()
      fileDocumentManager.getCachedDocument(virtualFile)?.let {
        // Saves any in-memory edits in a blocking write action so that the script model, which is
        // built from the virtual file, sees the current editor text.
        WriteAction.runAndWait<RuntimeException> { fileDocumentManager.saveDocument(it) }
      }
      val sm = SqlPsiFacade.getInstance(project).createScriptModel(virtualFile, null)
      // With firstOnly the range is the marker's range or else the first statement's range, so a
      // file containing two statements and no marker yields only the first; with no statements the
      // range is null and no model is returned.
      val range = if (firstOnly) {
        rangeMarker?.asTextRange
        ?: sm.statements().firstOrNull()?.range()
      }
      else {
        // Otherwise the range falls back from the marker, to the model's own text range, to the
        // whole file from 0 to its length.
        rangeMarker?.asTextRange
        ?: sm.textRange ?: TextRange(0, virtualFile.length.toInt())
      }
      if (range == null) return null
      return sm.subModel(range)
    }

    // Public entry for callers that already hold a request; wrapping it in a constant lambda
    // routes the call to the no-argument-factory overload, which is why virtualFile may be null
    // here.
    fun createRunner(
      transactionOwner: DatabaseSessionClient,
      request: GridDataRequest,
      scriptIsMeaningful: Boolean,
      virtualFile: VirtualFile? = null,
      rangeMarker: RangeMarker? = null,
      searchPath: SearchPath? = null,
    ): SqlDebugSessionRunner =
      createRunner(transactionOwner, scriptIsMeaningful, virtualFile, rangeMarker, searchPath, { request })

    private fun createRunner(
      transactionOwner: DatabaseSessionClient,
      scriptIsMeaningful: Boolean,
      virtualFile: VirtualFile,
      rangeMarker: RangeMarker?,
      searchPath: SearchPath?,
      requestFactory: (ScriptModel<*>) -> GridDataRequest,
    ): SqlDebugSessionRunner {
      // Adapts the script-based factory to a no-argument one that takes only the first statement
      // or the marked range; it yields null when no script range can be found.
      val requestFactoryEx = {
        obtainActualScriptModel(transactionOwner.session.project, virtualFile, true, rangeMarker)?.let(requestFactory)
      }
      return createRunner(transactionOwner, scriptIsMeaningful, virtualFile, rangeMarker, searchPath, requestFactoryEx)
    }

    private fun createRunner(
      transactionOwner: DatabaseSessionClient,
      scriptIsMeaningful: Boolean,
      virtualFile: VirtualFile? = null,
      rangeMarker: RangeMarker? = null,
      searchPath: SearchPath? = null,
      requestFactory: () -> GridDataRequest?,
    ): SqlDebugSessionRunner {
      val session = transactionOwner.session
      // Assumes the session target has a registered facade; a null failure surfaces here.
      val facade = FACADE_EP.forDbms(session.target.dbms)
      val controller = facade.createController(
        session.project, session.target, transactionOwner,
        scriptIsMeaningful, virtualFile, rangeMarker, searchPath,
      )
      // The factory runs exactly once, here; a non-null request is marked in SILENT_REQUEST before
      // anything processes it, and a null one is kept so that execute can report it.
      val executingRequest = requestFactory()?.also { req ->
        DatabaseSessionLogger.SILENT_REQUEST[req] = true
      }

      return Runner(rangeMarker, transactionOwner, controller, executingRequest)
    }
  }

  /**
   * Owns the range marker through its disposable and registers its auditor at construction, before
   * execute is ever called.
   */
  private class Runner(
    marker: RangeMarker?,
    private val transactionOwner: DatabaseSessionClient,
    private val controller: SqlDebugController,
    private val executingRequest: GridDataRequest?,
  ) : SqlDebugSessionRunner {

    override var onFinish: (() -> Unit)? = null
    /**
     * Disposing this releases the marker; the auditor is registered as its child so both end
     * together.
     */
    private val disposable = Disposable { marker?.dispose() }
    private val auditor = MyAdapter().also { auditor ->
      transactionOwner.messageBus.addAuditor(auditor)
      Disposer.register(disposable, auditor)
    }

    override fun execute(environment: ExecutionEnvironment): Promise<RunContentDescriptor> {
      // If the session is busy nothing is started: the marker is released, onFinish runs, and the
      // promise resolves with a null descriptor.
      if (!transactionOwner.session.isIdle) {
        Disposer.dispose(disposable)
        onFinish?.invoke()
        return Promises.resolvedPromise(null)
      }

      val debuggerManager = XDebuggerManager.getInstance(transactionOwner.session.project)
      val debugProcessStarter = controller.starter
      val result = debuggerManager.newSessionBuilder(debugProcessStarter).environment(environment).startSession()
      val xDebugSession = result.session
      // Ties the marker's lifetime to the debug console, so closing the console releases it.
      Disposer.register(xDebugSession.consoleView, disposable)

      // The controller must be ready before any request is sent through the data producer.
      controller.getReady()
      val consoleView = xDebugSession.consoleView
      startTheRequestSequence(consoleView)
      return Promises.resolvedPromise(result.runContentDescriptor)
    }

    private fun startTheRequestSequence(consoleView: ConsoleView) {
      val preparationRequest = controller.AuxiliaryRequest(transactionOwner)
      if (executingRequest == null) {
        consoleView.print("Cannot find script to execute.", ConsoleViewContentType.LOG_ERROR_OUTPUT)
        close()
        return
      }

      val dataProducer = transactionOwner.messageBus.dataProducer
      //run auxiliary script, then actual script
      preparationRequest.promise.onSuccess {
        dataProducer.processRequest(executingRequest)
      }
      //if the auxiliary script failed -> close
      preparationRequest.promise.onError {
        close()
      }
      //if success or failed to run an actual script -> close
      executingRequest.promise.onProcessed {
        close()
      }

      // The auxiliary request is submitted last, after all callbacks are attached.
      dataProducer.processRequest(preparationRequest)
    }

    private fun close() {
      // Runs onFinish by disposing a throwaway Disposable that wraps it, then closes the
      // controller.
      onFinish?.let { finish -> Disposer.dispose(Disposable { finish() }) }
      controller.close()
    }

    /**
     * Ignores every request except the executing one, matched by identity, so the auxiliary
     * request and other traffic on the same bus do not trigger debugBegin or debugEnd.
     */
    private inner class MyAdapter : DataAuditor, Disposable {
      override fun dispose() {}
      private fun isApplicable(context: DataRequest.Context): Boolean {
        return context.request === executingRequest
      }

      override fun beforeStatement(context: DataRequest.Context) {
        if (!isApplicable(context)) return
        controller.debugBegin()
      }

      override fun afterStatement(context: DataRequest.Context) {
        if (!isApplicable(context)) return
        controller.debugEnd()
      }
    }
  }

  /**
   * The flags drive whether a debug action is shown and whether it is enabled: only
   * DEBUGGER_ENABLED is enabled, and only DEBUGGER_ABSENT is hidden.
   */
  enum class SqlDebugAvailability(
    @JvmField val visible: Boolean,
    @JvmField val enabled: Boolean,
  ) {
    DEBUGGER_ABSENT(false, false),

    DEBUGGER_INAPPLICABLE(true, false),   //routine is not applicable for debugging

    DEBUGGER_DISABLED(true, false),       //data source cannot be debugged

    DEBUGGER_CONSOLE_BUSY(true, false),   //some script is already running

    DEBUGGER_ENABLED(true, true)
  }

}
