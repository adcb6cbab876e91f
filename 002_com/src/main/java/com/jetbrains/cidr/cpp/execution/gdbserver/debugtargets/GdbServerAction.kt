/*
 * Base for actions on the debug target selected in a view. update hides the action unless the
 * selected item is a DebugTargetParameters and a project is open. Otherwise it hands the subclass
 * the selection and whether GdbServerService reports it as running. actionPerformed does nothing
 * when the selection is not a target.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction

sealed class GdbServerAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    // Both update and actionPerformed read the UI selection, so they run on the EDT.
    return ActionUpdateThread.EDT
  }

  private fun selectedDebugTarget(e: AnActionEvent) : DebugTargetParameters? {
    return e.getData(PlatformCoreDataKeys.SELECTED_ITEM) as? DebugTargetParameters
  }

  override fun update(e: AnActionEvent) {
    val selection = selectedDebugTarget(e)
    val project = e.project

    if (selection != null && project != null) {
      val gdbServerService = project.service<GdbServerService>()
      val running = gdbServerService.isRunning(selection)

      update(e, selection, running)
    }
    else
      e.presentation.setEnabledAndVisible(false)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val selection = selectedDebugTarget(e) ?: return
    actionPerformed(e, selection)
  }

  /**
   * Called only with a non-null target selection.
   */
  abstract fun actionPerformed(e: AnActionEvent, selected: DebugTargetParameters)
  /**
   * Called only when both a target and a project exist; subclasses set the presentation from the
   * running state.
   */
  abstract fun update(e: AnActionEvent, selected: DebugTargetParameters, running: Boolean)
}
