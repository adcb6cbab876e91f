package com.intellij.database.console.session

import com.intellij.database.datagrid.DataRequest
import com.intellij.database.run.ConsoleDataRequest
import com.intellij.database.run.ScriptingClientDataConsumer
import com.intellij.openapi.editor.Editor

/**
 * Places the results of a console's statements in its editor, under each statement. This build's editors show no
 * embedded components, so the result sets of a running request go to the default place and the editors keep none.
 */
internal class InEditorResultsRouter(private val defaultPlace: ScriptingClientDataConsumer.ResultsPlace) : ConsoleResultsRouter {
  @Volatile
  private var running: ConsoleDataRequest? = null

  override fun requestStarted(c: DataRequest.Context) {
    running = c.request as? ConsoleDataRequest
  }

  override fun requestFinished(c: DataRequest.Context) {
    if (running === c.request) running = null
  }

  /** The default place for a result set of a console request whose editor is shown; other results aren't placed here. */
  override fun placeFor(subQuery: ConsoleDataRequest.ResultSetSubQuery?): ScriptingClientDataConsumer.ResultsPlace? =
    running?.takeIf { subQuery != null && it.editor.component.isShowing }?.let { defaultPlace }

  override fun getEmbeddedResults(editor: Editor): Collection<DatabaseInEditorResults.Result> = emptyList()
}
