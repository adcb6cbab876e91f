/*
 * Provides an action that forgets the selected schemas. It is enabled when the selected explorer
 * nodes, judged by containsOnly, all have namespace rank, and hidden otherwise. actionPerformed
 * does nothing without a project.
 */
package com.intellij.database.actions

import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.util.common.CollectionFun
import com.intellij.database.view.selectedTreeNodeRanks
import com.intellij.openapi.actionSystem.AnActionEvent

class ForgetSchemaAction : BaseRefreshAction(null) {
  override fun update(e: AnActionEvent) {
    val dataContext = e.dataContext
    val status = if (CollectionFun.containsOnly(dataContext.selectedTreeNodeRanks, DvTreeNodeRank.TL_NAMESPACE))
      ActionStatus.ENABLED
    else
      ActionStatus.HIDDEN
    e.applyStatus(status)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val dataContext = e.dataContext
    forgetSchemas(project, dataContext)
  }
}
