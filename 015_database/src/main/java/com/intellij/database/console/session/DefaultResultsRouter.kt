package com.intellij.database.console.session

import com.intellij.database.run.ConsoleDataRequest
import com.intellij.database.run.ScriptingClientDataConsumer

/** The last router of a console's results: every result set the others don't place goes to the console's own view. */
internal class DefaultResultsRouter(private val defaultPlace: ScriptingClientDataConsumer.ResultsPlace) : ConsoleResultsRouter {
  override fun placeFor(subQuery: ConsoleDataRequest.ResultSetSubQuery?): ScriptingClientDataConsumer.ResultsPlace = defaultPlace
}
