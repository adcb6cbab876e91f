/*
 * Runs a text-mode database script run configuration under the debugger. canRun accepts the
 * profile only when it has exactly one data source target and that data source has a debugger
 * facade that can debug it. execute then opens a session and client for the data source and puts
 * the script text into an in-memory file in the data source's SQL dialect. It parses that file
 * into statements, builds one call request and hands it to a SqlDebugSessionRunner runner. The
 * client is disposed when that runner finishes.
 */
package com.intellij.database.debugger

import com.intellij.database.console.client.VisibleDatabaseSessionClient
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfiguration
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationOptions
import com.intellij.database.console.runConfiguration.DatabaseScriptTextRunProfileState
import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.datagrid.GridDataRequest
import com.intellij.database.run.ScriptingClientDataConsumer
import com.intellij.database.script.ScriptModel
import com.intellij.database.script.ScriptModelUtilCore
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.SearchPath
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class SqlDebugRunner : AsyncProgramRunner<RunnerSettings>() {
  override fun getRunnerId(): String {
    return "sqlDebugRunner"
  }

  /**
   * Each check returns false at the first one that fails, so the debugger is offered only for the
   * Debug executor on text-mode configurations.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    if (profile !is DatabaseScriptRunConfiguration) return false
    if (executorId != ToolWindowId.DEBUG) return false

    val options = profile.options
    if (options.mode != DatabaseScriptRunConfigurationOptions.Mode.TEXT) return false
    // singleOrNull returns null both for no targets and for several, so a configuration with two
    // targets is never debuggable.
    val target: DatabaseScriptRunConfigurationOptions.Target = options.targets.singleOrNull() ?: return false
    val dataSourceId = target.dataSourceId ?: return false
    val ds: LocalDataSource = DataSourceStorage.getProjectStorage(profile.project).getDataSourceById(dataSourceId) ?: return false
    // The facade is null when debugging does not apply to this data source, and the elvis below
    // turns that into false.
    val facade = with(SqlDebugSessionRunner.Handler) { ds.obtainDebuggerFacadeWhenApplicable() }
    return facade?.canDebug(ds) ?: false
  }

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor> {
    // Any other state type gives a rejected promise, so no run content is shown.
    if (state !is DatabaseScriptTextRunProfileState) return Promises.rejectedPromise<RunContentDescriptor>()

    val name = state.name ?: "script"
    val dp = DGDepartment.RunConfigurationRunner(name)
    val sp = state.searchPath
    val ds = state.dataSource
    val facade = DatabaseSessionManager.getFacade(state.project, ds, null, sp, false, null, dp)
    val session = DatabaseSessionManager.getSession(state.project, ds, name)
    val client: VisibleDatabaseSessionClient = facade.client(session)
    // The script text exists only in this in-memory file, and its language is set to the data
    // source's SQL dialect before the script model is built from it.
    val f: LightVirtualFile = LightVirtualFile(name, state.scriptText)
    f.language = DbSqlUtil.getSqlDialect(ds)
    ScriptingClientDataConsumer.install(state.project, client)

    // If no script model can be obtained for the file, the run is rejected.
    val request = makeRequest(session, client, f, sp) ?: return Promises.rejectedPromise<RunContentDescriptor>()

    val runner = SqlDebugSessionRunner.Handler.createRunner(client, request, false, f, null, sp)
    // Cleanup runs in the runner's finish callback, so the client stays alive for the whole debug
    // session.
    runner.onFinish = {
      Disposer.dispose(client)
    }
    return runner.execute(environment)
  }

  private fun makeRequest(session: DatabaseSession, client: VisibleDatabaseSessionClient, file: LightVirtualFile, sp: SearchPath?): GridDataRequest? {
    val sm: ScriptModel<*> = SqlDebugSessionRunner.Handler.obtainActualScriptModel(session.getProject(), file, false) ?: return null
    // Statements keep their script order, and each one is turned into query text by TO_QUERY
    // before it is wrapped as a call statement.
    val ss = sm.statements().transform(ScriptModelUtilCore.TO_QUERY).map { DataRequest.CallRequest.Statement(it) }.toList()
    return DataRequest.newCallRequest(client, ss, sp)
  }
}
