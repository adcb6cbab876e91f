/*
 * Menu action that opens the Settings dialog on the named debug target page for the event's
 * project and does nothing when the event has no project; being dumb-aware, it stays available
 * during indexing.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.cidr.cpp.CLionExecutionBundle

internal class DebugTargetsEditAction : DumbAwareAction(CLionExecutionBundle.messagePointer("action.edit.debug.targets.text")) {
  override fun actionPerformed(e: AnActionEvent) {
    val instance = ShowSettingsUtil.getInstance()
    instance.showSettingsDialog(e.project ?: return, NamedDebugTargetConfigurable::class.java)
  }
}
