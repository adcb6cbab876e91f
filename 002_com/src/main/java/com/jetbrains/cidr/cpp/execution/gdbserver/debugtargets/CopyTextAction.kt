/*
 * Copies the selected text of a JEditorPane to the clipboard. update enables the action according
 * to isTextSelected, and actionPerformed reads the selection from the event's context component.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAwareAction
import java.awt.datatransfer.StringSelection
import javax.swing.JEditorPane

class CopyTextAction : DumbAwareAction() {
  /**
   * update runs on the UI thread, where reading Swing component state belongs.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }
  
  override fun update(e: AnActionEvent) {
    e.presentation.setEnabled(isTextSelected(e))
  }
  
  override fun actionPerformed(e: AnActionEvent) {
    var selection: String? = null
    val editorPane = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT) as? JEditorPane?
    if(editorPane != null) {
      selection = editorPane.selectedText
    }
    // Nothing is copied when the context component is not a JEditorPane or when its selection is
    // null or empty.
    if(!selection.isNullOrEmpty()) {
      CopyPasteManager.getInstance().setContents(StringSelection(selection))
    }
  }
}
