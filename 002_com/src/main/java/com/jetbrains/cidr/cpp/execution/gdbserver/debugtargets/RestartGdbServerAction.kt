/*
 * Shown and enabled only while a server is running, the action restarts the selected target
 * through the project's GdbServerService. It does so in a coroutine, and only when
 * isTrusted(project) is true.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import kotlinx.coroutines.launch

class RestartGdbServerAction : GdbServerAction() {

  override fun update(e: AnActionEvent, selected: DebugTargetParameters, running: Boolean) {
    e.presentation.isEnabledAndVisible = running
  }

  override fun actionPerformed(e: AnActionEvent, selected: DebugTargetParameters) {
    val project = e.project ?: return
    e.coroutineScope.launch {
      if (isTrusted(project)) {
        project.service<GdbServerService>().restart(selected)
      }
    }
  }
}
