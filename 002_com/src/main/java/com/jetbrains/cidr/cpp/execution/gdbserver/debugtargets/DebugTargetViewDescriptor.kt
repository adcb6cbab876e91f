/*
 * Describes how one debug target appears in the service view: its name as id and label, an icon
 * looked up by the target's unique id, a content panel and a shared action group. The content is
 * chosen each time it is requested. A target with a broken message gets an error row with a
 * settings link, and any other target gets the component from the project's GdbServerService. The
 * link opens the debug profile settings when profiles are enabled, and the named target
 * configurable otherwise, selecting this target by unique id in both cases.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.CidrDebugProfileSelection
import com.intellij.cidr.debugger.profiles.showDebugProfileSettings
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.components.service
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.RightGap
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import javax.swing.Icon
import javax.swing.JComponent

@Suppress("UnstableApiUsage")
class DebugTargetViewDescriptor(private val project: Project, private val debugTargetParameters: DebugTargetParameters) :
  ServiceViewDescriptor, ItemPresentation {
  /**
   * Uses the display name rather than uniqueID as the id, so targets with the same name get the
   * same id.
   */
  override fun getId(): String = debugTargetParameters.name
  override fun getPresentation(): ItemPresentation = this
  override fun getPresentableText(): String = debugTargetParameters.name
  override fun getIcon(unused: Boolean): Icon = GenericDebugTarget.getIcon(project, debugTargetParameters.uniqueID)

  override fun getContentComponent(): JComponent {
    // Checked on every call, so a target that becomes broken or is repaired shows the matching
    // view the next time its content is built.
    val brokenMessage = BrokenDebugTargetService.getInstance(project).getBrokenMessage(debugTargetParameters.uniqueID)
    if (brokenMessage != null) {
      return getErrorComponent(brokenMessage)
    }

    return project.service<GdbServerService>().component(debugTargetParameters)
  }

  private fun getErrorComponent(errorMessage: String): JComponent {
    return centeredPanel {
      row {
        icon(AllIcons.General.Error).gap(RightGap.SMALL)
        // Appends a period only when one is missing, for example "Port busy" becomes "Port busy."
        // while "Port busy." is left as is.
        label(if (errorMessage.endsWith(".")) errorMessage else "$errorMessage.").gap(RightGap.SMALL)
        link(CLionExecutionBundle.message("debug.targets.settings.link")) {
          // Profile mode is checked when the link is clicked, not when the panel is built.
          if (CidrDebugProfileManager.getInstance().isEnabled()) {
            showDebugProfileSettings(project, CidrDebugProfileSelection.Profile(debugTargetParameters.uniqueID))
          }
          else {
            // The callback receives the configurable so that this target is preselected in it.
            ShowSettingsUtil.getInstance().showSettingsDialog(project, NamedDebugTargetConfigurable::class.java) {
              it.selectDebugTarget(debugTargetParameters.uniqueID)
            }
          }
        }
      }
    }
  }

  /**
   * Looked up by id on each call; the cast requires the registered action to be an ActionGroup.
   */
  override fun getPopupActions(): ActionGroup = ActionManager.getInstance().getAction("DebugTargets.Gdbserver") as ActionGroup
  /**
   * The toolbar reuses the popup's action group.
   */
  override fun getToolbarActions(): ActionGroup = popupActions
}
