/*
 * Wraps a fix action under custom text and lets the wrapped action handle update and its update
 * thread. A click logs the kind, runs the wrapped action, then requests a project status refresh.
 */
package com.intellij.clion.projectStatus.popup

import com.intellij.clion.projectStatus.fus.ProjectStatusWidgetCollector
import com.intellij.clion.projectStatus.listeners.requestProjectStatusUpdate
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.NlsActions

private class ProjectFixWrappingAction(
  private val action: AnAction,
  @NlsActions.ActionText text: String?,
  private val kind: String
) : AnAction() {
  init {
    // Passing false keeps underscores and ampersands from being read as mnemonics.
    templatePresentation.setText(text, false)
  }

  override fun update(e: AnActionEvent) {
    action.update(e)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return action.actionUpdateThread
  }

  override fun actionPerformed(e: AnActionEvent) {
    ProjectStatusWidgetCollector.logProjectFixClicked(kind)

    // The click is logged even when there is no project to run in.
    val project = e.project ?: return

    action.actionPerformed(e)

    project.requestProjectStatusUpdate()
  }
}

fun AnAction.asProjectFixAction(
  kind: String = "unknown",
  @NlsActions.ActionText text: String? = templateText
): AnAction = ProjectFixWrappingAction(this, text, kind)
