/*
 * Shows balloon notifications in the CMake presets group, with optional attached actions. It also
 * builds an action that opens the project errors tab of the Problems view.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.analysis.problemsView.toolWindow.ProblemsViewToolWindowUtils
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CMakeBundle

private const val presetsNotificationGroupName = "cmake-presets-notifications"

fun showPresetNotification(project: Project, title: String, content: String,
                           type: NotificationType,
                           actions: List<AnAction> = listOf()) {
  NotificationGroupManager.getInstance()
    .getNotificationGroup(presetsNotificationGroupName)
    .createNotification(title, content, type)
    .setCollapseDirection(Notification.CollapseActionsDirection.KEEP_LEFTMOST)
    .let { notification ->
      actions.fold(notification) { acc, action ->
        acc.addAction(action)
      }
    }
    .notify(project)
}

fun getShowProblemsAction(project: Project): NotificationAction =
  NotificationAction.createExpiring(CMakeBundle.message("notification.content.show.problems")) { _, _ ->
    ProblemsViewToolWindowUtils.selectProjectErrorsTab(project)
  }
