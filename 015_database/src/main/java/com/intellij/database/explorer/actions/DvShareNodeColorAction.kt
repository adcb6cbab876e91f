/*
 * Provides a toggle that marks the colors of the selected explorer nodes as shared or not shared
 * through DatabaseColorManager. update shows the toggle only when the new settings UI flag is on
 * and the selection ranks intersect the applicable ranks. It enables the toggle only when every
 * selected node's color is shareable. The toggle reads as checked when every selected color is
 * shared, and switching it writes the new state to each selected node.
 */
package com.intellij.database.explorer.actions

import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.database.explorer.actions.DvNodeColorActionHelper.selection
import com.intellij.database.explorer.actions.DvNodeColorActionHelper.selectionRanks
import com.intellij.database.util.common.CollectionFun
import com.intellij.database.view.DatabaseColorManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction

class DvShareNodeColorAction : DumbAwareToggleAction() {
  /**
   * update runs on a background thread, so the selection and color lookups below happen off the UI
   * thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val dataContext = e.dataContext
    val applicable = DatabaseExplorerFlags.useNewSettingsUiForAllObjects() && CollectionFun.intersects(dataContext.selectionRanks,
                                                                                                           DvNodeColorActionHelper.applicableRanks)
    val enabled = applicable && dataContext.selection
      .map { DatabaseColorManager.isColorShareable(it) }
      .all { it }

    e.presentation.isVisible = applicable
    e.presentation.isEnabled = enabled

    if (applicable) {
      // The base toggle sets the checked state, so it is skipped while the action is hidden.
      super.update(e)
    }
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val project = e.project ?: return false
    val dataContext = e.dataContext
    return dataContext.selection
      .map { DatabaseColorManager.isColorShared(project, it) }
      .all { it }
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val project = e.project ?: return
    val dataContext = e.dataContext

    val selection = dataContext.selection
    if (selection.isEmpty) return

    selection.forEach { DatabaseColorManager.setWhetherColorShouldBeShared(project, it, state) }
  }
}
