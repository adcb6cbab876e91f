package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.profiles.CLionProfileDataKeys
import com.intellij.execution.services.ServiceViewManager
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetServiceViewContributor
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.getDebugTargetParameters

/**
 * In the debugger window of a debug-target session, or inline in the profile list: shows the GDB server in the Services
 * view (its console, its state), found by the target's id the data context holds.
 */
class DebugTargetShowServiceAction : DumbAwareAction(EmbeddedBundle.messagePointer("debug.target.debugger.show.services"), AllIcons.Toolwindows.ToolWindowServices) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null && targetId(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val id = targetId(e) ?: return
    val parameters = project.getDebugTargetParameters().firstOrNull { it.uniqueID == id } ?: return
    ServiceViewManager.getInstance(project).select(parameters, DebugTargetServiceViewContributor::class.java, true, true)
  }

  /** The session's target, or the profile of the profile list's row (a profile's target has the profile's id). */
  private fun targetId(e: AnActionEvent): String? = e.getData(DEBUG_TARGET_ID) ?: e.getData(CLionProfileDataKeys.PROFILE_ID)

  companion object {
    const val ACTION_ID: String = "DebugTargets.ShowService"
  }
}
