package com.intellij.database.console.session

import com.intellij.database.run.ConsoleDataRequest
import com.intellij.database.run.ScriptingClientDataConsumer
import com.intellij.database.run.session.LogView
import com.intellij.execution.ui.RunnerLayoutUi

/** Places the rows of an execution plan (the result of an EXPLAIN statement) in the plan tab of the console's view. */
internal class PlanResultsRouter(view: LogView<*>) : ConsoleResultsRouter {
  private val controller = PlanTabController(view)
  private val place = object : ScriptingClientDataConsumer.LogViewResultsPlace(view) {
    override fun getOrCreateUi(): RunnerLayoutUi = controller.gridUi()
  }

  override fun placeFor(subQuery: ConsoleDataRequest.ResultSetSubQuery?): ScriptingClientDataConsumer.ResultsPlace? =
    if (subQuery != null && subQuery.query.trimStart().startsWith("explain", ignoreCase = true)) place else null
}
