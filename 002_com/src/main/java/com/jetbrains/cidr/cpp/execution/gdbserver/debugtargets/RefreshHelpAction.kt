/*
 * When the context component is a HelpComponent.HelpEditorPane, the action calls gatherHelp on it;
 * for any other component it does nothing. Its update runs on the background thread.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.DumbAwareAction

class RefreshHelpAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val helpComp = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT) as? HelpComponent.HelpEditorPane ?: return

    helpComp.gatherHelp()
  }
}
