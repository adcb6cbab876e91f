/*
 * Internal diagnostic actions that count how many database model elements are loaded in memory and
 * show the result in an info balloon. The base action only counts. ForceLoadInternalAction loads
 * each element that is not loaded yet, and ForceUnloadInternalAction unloads elements data source
 * by data source. All of them pick their scope through getRoots or the context selection, walk
 * every BasicElement under it with the DAS traverser, and report counts through formatPercent and
 * showInfo.
 */
package com.intellij.database.actions

import com.intellij.database.dataSource.srcStorage.DbSrcUtils
import com.intellij.database.model.BaseModel
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.util.DasUtil
import com.intellij.database.view.contextElements
import com.intellij.database.view.selectedNodesExpandingGroups
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Condition
import com.intellij.util.bestBalloonPosition
import com.intellij.util.containers.JBIterable

open class ModelStatisticsInternalAction : DumbAwareAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  /**
   * Counts every BasicElement reachable from the roots, including the roots themselves, and
   * reports loaded versus total.
   */
  override fun actionPerformed(e: AnActionEvent) {
    var total = 0
    var loaded = 0
    DasUtil.dasTraverser().withRoots(getRoots(e)).filter(BasicElement::class.java).forEach {
      ++total
      if (BaseModel.isLoaded(it)) ++loaded
    }
    showInfo("In memory: ${formatPercent(loaded, total)}", e)
  }

  /**
   * Divides as doubles, so 3 of 4 gives 75 and a zero total gives NaN rather than throwing.
   */
  protected fun formatPercent(loaded: Int, total: Int): String {
    return "$loaded/$total (${String.format("%2f", loaded.toDouble() * 100 / total)}%)"
  }

  protected fun showInfo(info: String, e: AnActionEvent) {
    JBPopupFactory.getInstance()
      .createHtmlTextBalloonBuilder(info, MessageType.INFO, null)
      .createBalloon()
      .show(e.dataContext.bestBalloonPosition, Balloon.Position.above)
  }

  /**
   * Selected BasicElements are used as they are, and selected data sources are replaced by their
   * model root. Selected nodes that are neither, and data sources whose model is not a BasicModel,
   * are dropped.
   */
  protected fun getRoots(e: AnActionEvent): JBIterable<BasicElement> {
    return e.dataContext.selectedNodesExpandingGroups
      .filterMap { if (it is BasicElement) it else if (it is DasDataSource) it.root else null }
      // with nothing selected, fall back to the roots of all data sources of the project
      .intercept {
        if (it.hasNext()) it else
          JBIterable.from(DbSrcUtils.getDataSourceStorage(e.project).dataSources).filterMap { it.root }.iterator()
      }
  }

  private val DasDataSource.root: BasicElement?
    get() = (model as? BasicModel)?.root

  /**
   * Mutable counters, so one data source's result can be added into a running total with +=.
   */
  private data class Stat(var total: Int, var loaded: Int, var unloaded: Int) {
    operator fun plusAssign(o: Stat) {
      total += o.total
      loaded += o.loaded
      unloaded += o.unloaded
    }
  }

  class ForceLoadInternalAction : ModelStatisticsInternalAction() {
    override fun actionPerformed(e: AnActionEvent) {
      var total = 0
      var alreadyLoaded = 0
      var loaded = 0
      DasUtil.dasTraverser().withRoots(getRoots(e)).filter(BasicElement::class.java).forEach {
        ++total
        if (BaseModel.isLoaded(it)) ++alreadyLoaded
        else if (BaseModel.forceLoad(it)) ++loaded
      }
      val allLoaded = alreadyLoaded + loaded
      // Failed means neither already loaded nor loaded by this run.
      val failed = total - allLoaded
      showInfo("""
        |Was in memory: ${formatPercent(alreadyLoaded, total)}
        |Now in memory: ${formatPercent(allLoaded, total)}
        |Failed to load: ${formatPercent(failed, total)}
      """.trimMargin(), e)
    }
  }

  class ForceUnloadInternalAction : ModelStatisticsInternalAction() {
    override fun actionPerformed(e: AnActionEvent) {
      val stat = Stat(0, 0, 0)

      val selection = e.contextElements
      if (selection != null) {
        for (dsSelection in selection.selection.values) {
          // Groups are expanded and data sources are mapped to their roots, so the traversal below
          // collects every element under the selection into a set.
          val expanded = dsSelection.asNodes().expandGroups().dataSourcesToRoots()
          val allObjects = DasUtil.dasTraverser().withRoots(expanded.selection.filterIsInstance<BasicElement>())
            .filter(BasicElement::class.java).toSet()
          stat += unload(dsSelection.dataSource as DasDataSource, allObjects)
        }
      }
      else {
        // With no context selection, every data source in the project is unloaded with no element
        // filter.
        for (dataSource in DbSrcUtils.getDataSourceStorage(e.project).dataSources) {
          stat += unload(dataSource as DasDataSource, null)
        }
      }
      showInfo("""
        |Was in memory: ${formatPercent(stat.loaded, stat.total)}
        |Now in memory: ${formatPercent(stat.loaded - stat.unloaded, stat.total)}
        |Unloaded: ${formatPercent(stat.unloaded, stat.loaded)}
      """.trimMargin(), e)
    }

    private fun unload(ds: DasDataSource, selectedObjects: Set<BasicElement>?): Stat {
      // A data source without a BasicModel contributes all-zero counts.
      val model = ds.model as? BasicModel ?: return Stat(0, 0, 0)
      val allObjects = selectedObjects ?: model.basicTraverser()
      val stat1 = computeLoaded(allObjects)
      // A null selection passes a null condition, so forceUnload is not limited to chosen
      // elements.
      BaseModel.forceUnload(model, false, selectedObjects?.let { Condition<BasicElement> { it in selectedObjects } })
      val stat2 = computeLoaded(allObjects)

      // Unloaded is the drop in the loaded count, clamped at zero: 10 loaded before and 4 after
      // gives 6, while a rise gives 0.
      stat1.unloaded = (stat1.loaded - stat2.loaded).coerceAtLeast(0)
      return stat1
    }

    private fun computeLoaded(allObjects: Iterable<BasicElement>): Stat {
      val stat = Stat(0, 0, 0)
      allObjects.forEach {
        // Elements for which isUnderSubstituted is true are left out of both total and loaded.
        if (!BaseModel.isUnderSubstituted(it)) {
          ++stat.total
          if (BaseModel.isLoaded(it)) ++stat.loaded
        }
      }
      return stat
    }
  }
}
