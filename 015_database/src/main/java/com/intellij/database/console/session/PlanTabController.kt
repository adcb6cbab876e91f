/*
 * Shows explain-plan results in a tab of the log view's runner layout. The tab is the first
 * unpinned one that holds a plan view, or a new one added at the bottom of the grid. show() finds
 * or builds that tab, merges the new result with the one already shown, and brings the tab to the
 * front. gridUi() and activateGridTab() reach the same plan view through PLAN_VIEW_KEY. The view
 * is stored on the content as user data under that key and is disposed together with the content.
 */
package com.intellij.database.console.session

import com.intellij.database.DatabaseBundle
import com.intellij.database.plan.ExplainPlanModel
import com.intellij.database.plan.ui.PlanView
import com.intellij.database.run.session.LogView
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.ui.content.Content
import icons.DatabaseIcons

private const val QUERY_PLAN_CONTENT_ID: String = "QueryPlan"

class PlanTabController(private val view: LogView<*>) {
  fun show(result: ExplainPlanModel) {
    val content = ensureContent()
    // The !! holds because ensureContent only returns contents found by this key or created with
    // it set.
    val planView = PLAN_VIEW_KEY.get(content)!!
    // Example: the previous result has a tree and no raw grid, and the new one has a raw grid and
    // no tree. The shown model then has the old tree and hasRawGrid set.
    planView.setResult(combineWithPrevious(planView.getCurrentResult(), result))
    view.ui.selectAndFocus(content, true, false)
  }

  // For the same statement and mode, keeps the previous tree when the new result has none
  private fun combineWithPrevious(previous: ExplainPlanModel?, result: ExplainPlanModel): ExplainPlanModel {
    // A different statement or a change of the isActual flag replaces the result outright, so
    // nothing from an unrelated run survives.
    return if (previous == null || previous.statement != result.statement || previous.isActual != result.isActual) {
      result
    }
    else {
      ExplainPlanModel(result.statement,
                       result.isActual,
                       result.tree ?: previous.tree,
                       result.hasRawGrid() || previous.hasRawGrid())
    }
  }

  fun gridUi(): RunnerLayoutUi = ensureView().getOrCreateGridUi()
  fun activateGridTab() {
    // Unlike gridUi(), this never creates a tab; without an existing plan tab it does nothing.
    val content = findContent() ?: return
    view.ui.selectAndFocus(content, true, false)
    PLAN_VIEW_KEY.get(content)?.activateGridTab()
  }

  /**
   * Pinned tabs are skipped, so a pinned plan is kept and the next show() opens a new tab.
   */
  private fun findContent(): Content? = view.ui.contents.find { PLAN_VIEW_KEY.get(it) != null && !it.isPinned }
  private fun ensureContent(): Content = findContent() ?: createAndAddContent()

  private fun ensureView(): PlanView = PLAN_VIEW_KEY.get(ensureContent())!!

  private fun createAndAddContent(): Content {
    // The log view's own contents are initialized before the plan tab is added next to them.
    view.ensureContentInitialized()
    val content = createContent()
    view.ui.addContent(content, -1, PlaceInGrid.bottom, false)
    view.ui.setBouncing(content, true)
    return content
  }

  private fun createContent(): Content {
    val project: Project = view.getProject()
    val planView = PlanView.createView(project)
    val content = view.ui.createContent(QUERY_PLAN_CONTENT_ID,
                                        planView.getComponent(),
                                        DatabaseBundle.message("DatabaseClientViewLog.plan.new"),
                                        DatabaseIcons.ConsoleShowPlan, planView.getPreferredFocusedComponent())
    content.isCloseable = true
    content.isPinnable = true
    content.putUserData(PLAN_VIEW_KEY, planView)
    // Tying the plan view to the content disposes the view when the tab is closed or removed.
    Disposer.register(content, planView)
    return content
  }

  companion object {
    @JvmField
    val PLAN_VIEW_KEY: Key<PlanView> = Key.create("PlanView")
  }
}
