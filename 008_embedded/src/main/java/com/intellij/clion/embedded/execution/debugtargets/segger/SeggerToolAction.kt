/*
 * Base action that launches one tool for the current debug target. It is visible and enabled only
 * when the event carries session data. A click starts the tool away from the UI thread.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class SeggerToolAction(private val tool: SeggerTool) : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = jLinkSessionData(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val session = jLinkSessionData(e) ?: return
    // startTool scans the file system and spawns a process, so it runs on the IO dispatcher in the
    // event's coroutine scope.
    e.coroutineScope.launch(Dispatchers.IO) {
      startTool(project, tool, session)
    }
  }
}
