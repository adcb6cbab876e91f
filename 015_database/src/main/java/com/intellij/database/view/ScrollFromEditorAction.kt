/*
 * Selects, in the database view, the element for the editor currently selected in the current
 * editor window. The action shows only when the data context has no auto-scroll handler or that
 * handler has auto-scroll off.
 */
package com.intellij.database.view

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.project.DumbAwareAction

class ScrollFromEditorAction : DumbAwareAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val autoScrollHandler = e.getData(DatabaseViewPanel.AUTO_SCROLL_HANDLER)
    // Example: a handler with auto-scroll on gives false and hides the action, while no handler
    // gives true.
    e.presentation.setEnabledAndVisible(autoScrollHandler == null || !autoScrollHandler.isAutoScrollEnabled)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // A missing project, window or selected editor ends the action without doing anything.
    val project = e.project ?: return
    val autoScrollHandler = e.getData(DatabaseViewPanel.AUTO_SCROLL_HANDLER)
    val window = FileEditorManagerEx.getInstanceEx(project).currentWindow ?: return
    val selected = window.selectedComposite?.selectedWithProvider?.fileEditor ?: return

    // Uses the handler from the event when present. Otherwise it falls back to the project's
    // database view panel, and the safe-call chain skips this step if the view or its panel is
    // null.
    if (autoScrollHandler != null) {
      autoScrollHandler.selectElementFromEditorInner(selected, true)
    }
    else {
      DatabaseView.getDatabaseView(project)?.panel?.selectElementFromEditor(selected)
    }
  }
}
