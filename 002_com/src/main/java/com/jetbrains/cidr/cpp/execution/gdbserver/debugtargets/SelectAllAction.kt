/*
 * Selects all text in the JEditorPane the action was invoked from and does nothing for any other
 * context component; its update is declared to run on a background thread.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.DumbAwareAction
import javax.swing.JEditorPane

internal class SelectAllAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    (e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT) as? JEditorPane)?.selectAll()
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
