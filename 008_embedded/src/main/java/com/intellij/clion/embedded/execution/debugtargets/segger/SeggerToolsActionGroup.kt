/*
 * Group holding the tool actions. Like the actions, it is shown and enabled only when the event
 * carries session data, and that check runs on a background thread.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAware

class SeggerToolsActionGroup : DefaultActionGroup(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = jLinkSessionData(e) != null
  }
}
