package com.intellij.database.console.session

import com.intellij.database.datagrid.DataRequest
import com.intellij.database.datagrid.GridDataRequest
import com.intellij.database.plan.ui.PlanView
import com.intellij.database.run.ConsoleDataRequest
import com.intellij.database.run.ScriptingClientDataConsumer
import com.intellij.database.run.session.LogView
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.util.Key

/**
 * Places the rows of an execution plan in the plan tab of the console's view: those of an EXPLAIN statement, and those of a
 * request routed here by [routePlanRequest] (into its plan view, if it names one).
 */
internal class PlanResultsRouter(private val view: LogView<*>) : ConsoleResultsRouter {
  private val controller = PlanTabController(view)
  private val place = object : ScriptingClientDataConsumer.LogViewResultsPlace(view) {
    override fun getOrCreateUi(): RunnerLayoutUi = controller.gridUi()
  }
  /** The plan request being processed now. */
  private var routed: PlanTarget? = null

  override fun requestStarted(c: DataRequest.Context) {
    c.request.getUserData(PLAN_TARGET)?.let { routed = it }
  }

  override fun requestFinished(c: DataRequest.Context) {
    if (c.request.getUserData(PLAN_TARGET) != null) routed = null
  }

  override fun placeFor(subQuery: ConsoleDataRequest.ResultSetSubQuery?): ScriptingClientDataConsumer.ResultsPlace? {
    val target = routed
    if (target != null) {
      val targetView = target.view ?: return place
      return object : ScriptingClientDataConsumer.LogViewResultsPlace(view) {
        override fun getOrCreateUi(): RunnerLayoutUi = targetView.getOrCreateGridUi()
      }
    }
    return if (subQuery != null && subQuery.query.trimStart().startsWith("explain", ignoreCase = true)) place else null
  }

  private class PlanTarget(val view: PlanView?)

  companion object {
    private val PLAN_TARGET = Key.create<PlanTarget>("PlanResultsRouter.PLAN_TARGET")

    /** Makes the results of the request go to the plan view, or to the console's plan tab when it is null. */
    @JvmStatic
    fun routePlanRequest(request: GridDataRequest, targetView: PlanView?) {
      request.putUserData(PLAN_TARGET, PlanTarget(targetView))
    }
  }
}
