/*
 * Enabled only while the selected debug target is reported running, this action asks the project's
 * GdbServerService to stop that target by its uniqueID, and does nothing without a project.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service

internal class StopGdbServerAction : GdbServerAction() {
  override fun update(e: AnActionEvent, selected: DebugTargetParameters, running: Boolean) {
    e.presentation.isEnabled = running
  }

  override fun actionPerformed(e: AnActionEvent, selected: DebugTargetParameters) {
    e.project?.service<GdbServerService>()?.stop(selected.uniqueID)
  }
}
