package com.intellij.database.actions

import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.util.common.CollectionFun
import com.intellij.database.view.DatabaseContextFun
import com.intellij.openapi.actionSystem.AnActionEvent

class ForgetSchemaAction : BaseRefreshAction(null) {
  override fun update(e: AnActionEvent) {
    val ranks = DatabaseContextFun.getSelectedTreeNodeRanks(e.dataContext)
    // Hidden rather than disabled unless every selected tree node is a top-level namespace, so a
    // mixed selection never offers forgetting.
    applyStatus(e, if (CollectionFun.containsOnly(ranks, DvTreeNodeRank.TL_NAMESPACE)) ActionStatus.ENABLED else ActionStatus.HIDDEN)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Without a project there is nothing to forget, so the action silently does nothing.
    e.project?.let { RefreshActionsLogic.forgetSchemas(it, e.dataContext) }
  }
}
