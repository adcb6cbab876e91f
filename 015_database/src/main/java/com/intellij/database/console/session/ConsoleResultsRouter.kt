/*
 * Routes console query results: implementers must pick a results place for each result-set
 * subquery, while the request start and finish hooks, UIs and in-editor results default to doing
 * nothing or to empty collections.
 */
package com.intellij.database.console.session

import com.intellij.database.datagrid.DataRequest
import com.intellij.database.run.ConsoleDataRequest
import com.intellij.database.run.ScriptingClientDataConsumer
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.editor.Editor

interface ConsoleResultsRouter {
  fun requestStarted(c: DataRequest.Context) {}
  fun requestFinished(c: DataRequest.Context) {}
  fun placeFor(subQuery: ConsoleDataRequest.ResultSetSubQuery?): ScriptingClientDataConsumer.ResultsPlace?
  fun getUis(): Collection<RunnerLayoutUi> = emptyList()
  fun getEmbeddedResults(editor: Editor): Collection<DatabaseInEditorResults.Result> = emptyList()
}
