/*
 * Appends executed query text to a database session's console history. Blank text is dropped, and
 * the record is formatted for the DBMS before switching to the EDT. Only the controller lookup and
 * the append run on the EDT. They reuse the controller already attached to the session's console
 * view, or install a new one keyed by the data source id.
 */
package com.intellij.database.console.session

import com.intellij.database.console.DbConsoleRootType
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.run.session.BaseLogView
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.openapi.application.EDT
import com.intellij.util.concurrency.annotations.RequiresEdt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DatabaseSession.addToHistory(queryText: String) {
  if (queryText.isBlank()) return
  val ds = target.dataSource
  val dbms = ds.dbms
  val qText = formatHistoryRecord(dbms, queryText)
  withContext(Dispatchers.EDT) {
    historyController(this@addToHistory, ds).addToHistory(qText)
  }
}

@RequiresEdt
private fun historyController(session: DatabaseSession, ds: LocalDataSource): ConsoleHistoryController {
  val view = DatabaseSessionViewService.getInstance().getView(session)
  return (view as BaseLogView<*>).consoleView.let { consoleView ->
    ConsoleHistoryController.getController(consoleView) ?: initNewController(ds, consoleView)
  }
}

private fun initNewController(ds: LocalDataSource, consoleView: LanguageConsoleView): ConsoleHistoryController {
  // Uses the same root type, DBMS-based extension and data source id as
  // DatabaseConsoleHistoryController, so both controllers address the same history for a data
  // source.
  val rootType: DbConsoleRootType = DbConsoleRootType.getInstance()
  val fileExtension = DatabaseConsoleHistoryController.getFileExtension(rootType, ds)
  val controller = ConsoleHistoryController(
    rootType,
    fileExtension,
    ds.uniqueId,
    consoleView
  )
  controller.install()
  return controller
}
