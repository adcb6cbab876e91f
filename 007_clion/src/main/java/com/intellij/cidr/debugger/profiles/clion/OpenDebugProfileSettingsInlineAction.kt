/*
 * Inline action that opens the debug profile settings for the profile whose id is in the event's
 * data context.
 */
package com.intellij.cidr.debugger.profiles.clion

import com.intellij.cidr.debugger.profiles.CidrDebugProfileSelection
import com.intellij.cidr.debugger.profiles.showDebugProfileSettings
import com.intellij.clion.profiles.CLionProfileDataKeys
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class OpenDebugProfileSettingsInlineAction : AnAction() {
  companion object {
    const val ACTION_ID = "DebugProfiles.OpenSettings.Inline"
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Does nothing if the event carries no profile id or no project.
    val profileId = e.dataContext.getData(CLionProfileDataKeys.PROFILE_ID) ?: return
    val project = e.project ?: return
    showDebugProfileSettings(project, CidrDebugProfileSelection.Profile(profileId))
  }
}
