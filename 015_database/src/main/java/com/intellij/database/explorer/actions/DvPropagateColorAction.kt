/*
 * Action that pushes each selected colorable node's color down through
 * DatabaseColorManager.propagateThisNodeColorDown. It is shown only when the flag for the new
 * settings UI on all objects is on and the selection has an applicable rank.
 */
package com.intellij.database.explorer.actions

import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.database.explorer.actions.DvNodeColorActionHelper.applicableRanks
import com.intellij.database.explorer.actions.DvNodeColorActionHelper.selection
import com.intellij.database.explorer.actions.DvNodeColorActionHelper.selectionRanks
import com.intellij.database.util.common.CollectionFun
import com.intellij.database.view.DatabaseColorManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class DvPropagateColorAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val dc = e.dataContext
    // With that flag on, applicableRanks includes folders, roots, namespaces and elements, so any
    // of them enables the action.
    val applicable = DatabaseExplorerFlags.useNewSettingsUiForAllObjects() && CollectionFun.intersects(dc.selectionRanks, applicableRanks)
    val p = e.presentation
    p.setEnabledAndVisible(applicable)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val nodes = e.dataContext.selection
    // Nodes are handled one at a time in selection order; an empty selection does nothing.
    for (node in nodes) {
      DatabaseColorManager.propagateThisNodeColorDown(project, node)
    }
  }
}
