/*
 * Wraps a debug profile as a selector entry with the same id and name, plus a warning and a list
 * of inline action ids. Callers construct it, then call fillInWarning and fillInInlineActions;
 * before that the warning is null and only the open-settings action is listed.
 */
package com.intellij.cidr.debugger.profiles.clion

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.Warning
import com.intellij.clion.profiles.CLionProfile
import com.intellij.clion.profiles.WarningMessage
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment

internal class CLionDebugProfile<S : BaseState>(val profile: CidrDebugProfile<S>) :
  CLionProfile(profile.id, profile.name) {
  override var warning: WarningMessage? = null
    private set
  private val inlineActions: MutableList<String> = mutableListOf(OpenDebugProfileSettingsInlineAction.ACTION_ID)

  override val inlineActionIds: Collection<String> get() = inlineActions

  fun fillInWarning(project: Project, environment: CPPEnvironment?) {
    warning = profile.type.getWarning(project, profile, environment)?.toWarningMessage()
  }

  fun fillInInlineActions(project: Project) {
    // Type-specific actions are inserted at index 0, so they come before the open-settings action.
    // Calling this twice would add them twice.
    inlineActions.addAll(0, profile.type.getExtraInlineActions(project, profile))
  }

  private fun Warning.toWarningMessage(): WarningMessage {
    return WarningMessage(text, description)
  }
}
