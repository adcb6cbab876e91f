/*
 * Builds one menu entry that selects a CLion profile within its group. The constructor sets the
 * trimmed name, any warning text and any inline actions. update shows a checkmark when the group's
 * selected profile for the project equals this profile, and running the entry stores this
 * profile's id as selected. Inline actions are wrapped so their data context carries this entry's
 * profile and group ids.
 */
package com.intellij.clion.profiles.frontend

import com.intellij.clion.profiles.CLionProfile
import com.intellij.clion.profiles.CLionProfileDataKeys
import com.intellij.clion.profiles.CLionProfileGroup
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionWrapper
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshotProvider
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

private const val SELECT_TEXT_MAX_LENGTH = 40

internal class SelectCLionProfileAction(val profile: CLionProfile, val group: CLionProfileGroup) : AnAction() {
  init {
    // Names longer than 40 characters are shortened in the middle, so both the start and the end
    // stay visible.
    templatePresentation.text = StringUtil.trimMiddle(profile.name, SELECT_TEXT_MAX_LENGTH)
    profile.warning?.let {
      templatePresentation.putClientProperty(ActionUtil.SECONDARY_TEXT, it.text)
      templatePresentation.putClientProperty(ActionUtil.TOOLTIP_TEXT, it.description)
    }

    // Inline actions should only be set for the presentation of non-empty list
    val inlineActions = getInlineActions()
    if (inlineActions.isNotEmpty()) {
      templatePresentation.putClientProperty(ActionUtil.INLINE_ACTIONS, inlineActions)
    }
  }

  /**
   * update runs on a background thread, so getSelectedProfile is queried off the UI thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val project: Project = e.project ?: return
    if (group.getSelectedProfile(project) == profile) {
      e.presentation.icon = AllIcons.Actions.Checked
      if (profile.warning != null) {
        e.presentation.putClientProperty(ActionUtil.SECONDARY_ICON, AllIcons.General.Warning)
      }
    }
    else {
      // The icon is set to null explicitly so that an entry that is not selected shows no
      // checkmark.
      e.presentation.icon = null
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project: Project = e.project ?: return
    group.setSelectedProfile(profile.id, project)
  }

  /**
   * Unknown ids are logged and skipped, so the list can be shorter than inlineActionIds, or empty.
   */
  private fun getInlineActions(): List<AnAction> =
    profile.inlineActionIds.mapNotNull { actionId ->
      val action = ActionManager.getInstance().getAction(actionId)
      if (action == null) {
        thisLogger().warn("Cannot find action with id: $actionId")
        return@mapNotNull null
      }
      ProfileScopedAction(action)
    }

  private inner class ProfileScopedAction(action: AnAction) : AnActionWrapper(action), DataSnapshotProvider {
    override fun dataSnapshot(sink: DataSink) {
      // Supplies the outer entry's ids, so a shared action can tell which profile and group it
      // acts on.
      sink[CLionProfileDataKeys.PROFILE_ID] = this@SelectCLionProfileAction.profile.id
      sink[CLionProfileDataKeys.PROFILE_GROUP_ID] = this@SelectCLionProfileAction.group.id
    }
  }
}
