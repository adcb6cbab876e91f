/*
 * Action that opens the settings page for the selected debug target, and is shown and enabled only
 * while the event has a project.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.CidrDebugProfileSelection
import com.intellij.cidr.debugger.profiles.showDebugProfileSettings
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil

class OpenSettingsAction : GdbServerAction() {

  override fun update(e: AnActionEvent, selected: DebugTargetParameters, running: Boolean) {
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent, selected: DebugTargetParameters) {
    val project = e.project ?: return
    // With the debug profile manager enabled, the target's unique ID selects it as a profile;
    // otherwise the named debug target configurable is opened instead.
    if (CidrDebugProfileManager.getInstance().isEnabled()) {
      showDebugProfileSettings(project, CidrDebugProfileSelection.Profile(selected.uniqueID))
    }
    else {
      // The callback runs on the configurable, so the dialog opens with that target already
      // selected.
      ShowSettingsUtil.getInstance().showSettingsDialog(project, NamedDebugTargetConfigurable::class.java) {
        it.selectDebugTarget(selected.uniqueID)
      }
    }
  }
}
