/*
 * Shared helpers for the database explorer's color actions. They decide which tree node ranks may
 * be colored, narrow the current selection to those nodes, and after a color change refresh the
 * tree and announce it. A flag sets the colorable ranks: folders only, or also roots, namespaces
 * and elements. Actions read selection and selectionRanks from their DataContext, write colors,
 * then call refreshAndNotify so the tree is refreshed before listeners are told.
 */
package com.intellij.database.explorer.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.explorer.forest.DvRootFolder
import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.explorer.structure.treeNodeRank
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseColorManager
import com.intellij.database.view.DatabaseViewService
import com.intellij.database.view.selectedNodes
import com.intellij.database.view.selectedTreeNodeRanks
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.containers.JBIterable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object DvNodeColorActionHelper {
  @JvmField
  val COLOR_APPLIED_EVENT = DataKey.create<Runnable>("COLOR_APPLIED_EVENT")

  private val CHECK_SYMBOL = "\u2713"

  private val ourCheckWord get() = DatabaseBundle.message("color.current.checkWord")

  /**
   * Suffix that marks the menu entry of the color already in effect; the flag chooses a check
   * symbol over a localized word.
   */
  val checkMark get() = if (DatabaseExplorerFlags.useCheckmark()) CHECK_SYMBOL else ourCheckWord

  val applicableRanks1 = setOf(DvTreeNodeRank.TL_FOLDER)
  val applicableRanks2 = setOf(DvTreeNodeRank.TL_FOLDER, DvTreeNodeRank.TL_ROOT, DvTreeNodeRank.TL_NAMESPACE, DvTreeNodeRank.TL_ELEMENT)

  @JvmStatic
  val applicableRanks: Set<DvTreeNodeRank> get() = if (DatabaseExplorerFlags.useNewSettingsUiForAllObjects()) applicableRanks2 else applicableRanks1

  val DataContext.selectionRanks: Set<DvTreeNodeRank?>
    /**
     * Ranks the context reports directly take priority; only when that set is empty are ranks
     * taken from the selected nodes, and some of those may be null.
     */
    @JvmStatic get() {
      val ranks = selectedTreeNodeRanks
      if (ranks.isNotEmpty()) return ranks
      return selectedNodes.map { it.treeNodeRank }.toSet()
    }

  val DataContext.selection: JBIterable<BasicNode>
    @JvmStatic get() {
      // Nodes whose rank is not in applicableRanks are dropped, so with the flag off only folders
      // pass.
      return selectedNodes.filter { applicableRanks.contains(it.treeNodeRank) }
    }

  @JvmStatic
  fun isAllSelectionTopLevel(project: Project, dc: DataContext): Boolean {
    val nodes = dc.selection.filter { it is DvNiceFolder || it is DataSourceNode }
    // If nothing remains after filtering, the selection is not top level, so a selection with no
    // folders or data sources never counts as top level.
    if (nodes.isEmpty()) return false
    // with data sources in the selection the forest decides; otherwise folders must sit directly under the root
    return if (nodes.any { it is DataSourceNode }) {
      val forest = project.service<DvForestService>().forest
      nodes.all { forest.isTopLevel(it) }
    }
    else {
      nodes.all { it is DvNiceFolder && it.parent is DvRootFolder }
    }
  }

  internal fun refreshAndNotify(project: Project, dc: DataContext, nodes: Collection<BasicNode?>) {
    val databaseViewService = project.service<DatabaseViewService>()
    databaseViewService.refreshTree(false, nodes)
    notifyColorApplied(dc)
  }

  internal fun notifyColorApplied(dc: DataContext) {
    // The caller's callback, if present, runs first; then the application-wide topic tells every
    // subscriber.
    dc.getData(COLOR_APPLIED_EVENT)?.run()
    ApplicationManager.getApplication().messageBus.syncPublisher(DatabaseColorManager.COLOR_CHANGE_TOPIC).onChanged()
  }
}
