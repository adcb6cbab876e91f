/*
 * Runs a script's SQL text as one call request against a local data source's session and reports
 * completion through an async process handler. The text is split into queries in the data source's
 * SQL dialect, and an empty split yields no result. The session's client sends the request, and
 * the session view is shown with its output content focused. The client is disposed once the
 * request's promise is processed, whatever the outcome. The handler wraps that same promise, so
 * the run ends when the request does.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.console.session.DatabaseSessionViewService
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.datagrid.GridDataRequest
import com.intellij.database.run.AsyncTaskProcessHandler
import com.intellij.database.run.ScriptingClientDataConsumer
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.SearchPath
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import org.jetbrains.concurrency.asCompletableFuture

internal class DatabaseScriptTextRunProfileState(name: String?,
                                                 project: Project,
                                                 val dataSource: LocalDataSource,
                                                 val searchPath: SearchPath?,
                                                 val scriptText: String) : DatabaseScriptRunProfileState(name, project) {

  override fun executeImpl(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? {
    val queries = DbSqlUtil.getQueries(scriptText, project, DbSqlUtil.getLanguage(dataSource))
    // Returning null here makes the runner produce no run content.
    if (queries.isEmpty()) return null

    val connectionPoint = dataSource as DatabaseConnectionPoint
    // Unnamed configurations use "script" as both the session name and the department name.
    val scriptName = name ?: "script"
    val facade = DatabaseSessionManager.getFacade(project, connectionPoint, null, searchPath, false, null,
                                                  DGDepartment.RunConfigurationRunner(scriptName))
    val session = DatabaseSessionManager.getSession(project, connectionPoint, scriptName)
    val client = facade.client(session)
    val request: GridDataRequest = DataRequest.newCallRequest(client, queries.map { DataRequest.CallRequest.Statement(it) }, searchPath)
    ScriptingClientDataConsumer.install(project, client)

    val view = DatabaseSessionViewService.getInstance().getView(session)

    val promise = view.show(true, false)
    // Focus moves to the output content only after the view has been shown, and only if that
    // content exists.
    promise.onSuccess {
      view.outputContent?.also {
        view.getUi().selectAndFocus(it, false, false)
      }
    }

    val res = request.promise.onProcessed { Disposer.dispose(client) }
    // The dispose callback is attached before processing starts, so a request that finishes at
    // once still releases the client.
    client.messageBus.dataProducer.processRequest(request)

    val handler = AsyncTaskProcessHandler()
    val console: ExecutionConsole? = null
    handler.start { AsyncTask.currentFrame().wrap<Void>(res.asCompletableFuture()) }

    return DefaultExecutionResult(console, handler)
  }
}
