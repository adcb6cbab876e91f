/*
 * Shows the error notifications for a launch that cannot use the current debug profile. For an
 * incompatible profile, the user is offered to select a compatible one if the project has any, and
 * otherwise to create a new one. For a missing selection, the user is offered to configure a
 * profile if none exist, and otherwise to select one. Selecting goes through the action registered
 * as "CLionProfiles". When that action is missing, a text-only notification is shown. Every
 * notification comes from the manager's notification group with ERROR type.
 */
@file:JvmName("CLionDebugProfileRunnerKt")

package com.jetbrains.cidr.cpp.execution

import com.intellij.cidr.debugger.profiles.CidrDebugProfileCompatibilityChecker
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.CidrDebugProfileSelection
import com.intellij.cidr.debugger.profiles.showDebugProfileSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.ClientProperty
import com.jetbrains.cidr.cpp.CLionExecutionBundle.message
import org.jetbrains.annotations.Nls
import javax.swing.JComponent

internal fun showIncompatibleDebugProfileNotification(project: Project,
                                                      runConfiguration: RunConfiguration,
                                                      env: ExecutionEnvironment) {
  // Every profile of the project is tested against the same configuration and environment, and the
  // search stops at the first compatible one.
  val hasCompatibleProfiles = CidrDebugProfileManager.getInstance().getDebugProfiles(project)
    .any { CidrDebugProfileCompatibilityChecker.isCompatible(it, runConfiguration, env) }
  if (hasCompatibleProfiles) {
    // Both texts are the same, so only whether a select button appears depends on the action being
    // registered.
    showSelectDebugProfileNotification(
      project,
      actionNotFoundNotificationText =
        message("debugProfile.notification.notCompatibleWithRunConfiguration"),
      actionFoundNotificationText =
        message("debugProfile.notification.notCompatibleWithRunConfiguration"),
      actionText = message("debugProfile.notification.selectCompatibleDebugProfile")
    )
  }
  else {
    CidrDebugProfileManager.getNotificationGroup()
      .createNotification(message("debugProfile.notification.notCompatibleWithRunConfiguration"), NotificationType.ERROR)
      .addAction(NotificationAction.createSimpleExpiring(message("debugProfile.notification.createCompatibleDebugProfile")) {
        showDebugProfileSettings(project, CidrDebugProfileSelection.NewProfile)
      })
      .notify(project)
  }
}

internal fun showMissingDebugProfileNotification(project: Project) {
  // An empty profile list means nothing can be selected, so the user is offered to configure a
  // profile instead.
  if (CidrDebugProfileManager.getInstance().getDebugProfiles(project).isEmpty()) {
    showNoDebugProfilesConfiguredNotification(project)
  }
  else {
    showSelectDebugProfileNotification(
      project,
      actionNotFoundNotificationText =
        message("debugProfile.notification.selectInMainMenu"),
      actionFoundNotificationText =
        message("debugProfile.notification.debugProfileIsNotSelected"),
      actionText = message("debugProfile.notification.selectDebugProfile")
    )
  }
}

private fun showNoDebugProfilesConfiguredNotification(project: Project) {
  CidrDebugProfileManager.getNotificationGroup()
    .createNotification(message("debugProfile.notification.noDebugProfileConfigured"), NotificationType.ERROR)
    .addAction(NotificationAction.createSimpleExpiring(message("debugProfile.notification.configure")) {
      showDebugProfileSettings(project, CidrDebugProfileSelection.NewProfile)
    }).notify(project)
}

private fun showSelectDebugProfileNotification(project: Project,
                                               actionNotFoundNotificationText: @Nls String,
                                               actionFoundNotificationText: @Nls String,
                                               actionText: @Nls String) {
  // The lookup returns null when no action is registered under this id.
  val action = ActionManager.getInstance().getAction("CLionProfiles")

  // Without the action no button can be offered, so the caller's text for this case is shown
  // alone.
  if (action == null) {
    showSelectDebugProfileInMainMenuNotification(project, actionNotFoundNotificationText)
  }
  else {
    showSelectDebugProfileNotification(project, action, actionFoundNotificationText, actionText)
  }
}

/**
 * This notification has no action, so the user must act from the text alone.
 */
private fun showSelectDebugProfileInMainMenuNotification(project: Project, notificationText: @Nls String) {
  CidrDebugProfileManager.getNotificationGroup()
    .createNotification(notificationText, NotificationType.ERROR)
    .notify(project)
}

private fun showSelectDebugProfileNotification(project: Project,
                                               selectProfileAction: AnAction,
                                               notificationText: @Nls String,
                                               actionText: @Nls String) {
  CidrDebugProfileManager.getNotificationGroup()
    .createNotification(notificationText, NotificationType.ERROR)
    .addAction(NotificationAction.createExpiring(actionText) { e, _ ->
      // The profile selector may be hidden, so let it run from the notification anyway
      val component = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
      // The flag is set only when the context component is a JComponent; otherwise the action runs
      // without it.
      if (component is JComponent) {
        ClientProperty.put(component, ActionUtil.ALLOW_ACTION_PERFORM_WHEN_HIDDEN, true)
      }
      // The notification's own action event is passed on, so the selector runs with the same data
      // context as the click.
      ActionUtil.performAction(selectProfileAction, e)
    })
    .notify(project)
}
