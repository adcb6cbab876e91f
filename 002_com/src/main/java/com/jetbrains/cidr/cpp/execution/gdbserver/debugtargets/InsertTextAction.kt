/*
 * An EDT action that copies the text selected in a help pane into the gdbserver arguments line.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.DumbAwareAction

class InsertTextAction : DumbAwareAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = isTextSelected(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Update also enables the action when the context is not an editor pane, so these checks
    // return quietly on a wrong component or an empty selection.
    val pane = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT) as? HelpComponent.HelpEditorPane ?: return
    val selectedText = pane.selectedText ?: return
    if (selectedText.isEmpty()) return
    pane.insertToGdbServerArgumentsLine(selectedText)
  }
}
