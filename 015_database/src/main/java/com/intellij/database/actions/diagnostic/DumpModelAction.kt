package com.intellij.database.actions.diagnostic

import com.intellij.database.view.selectedNodes
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

/** Dump Model (internal): the model of the nodes selected in the explorer as text, or XML, in a dialog. */
class DumpModelAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.dataContext.selectedNodes.isNotEmpty()
  }

  override fun actionPerformed(e: AnActionEvent) {
    DumpModelDialog(e.dataContext.selectedNodes.toList()).doIt()
  }
}
