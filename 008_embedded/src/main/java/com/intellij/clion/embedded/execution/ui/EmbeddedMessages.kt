package com.intellij.clion.embedded.execution.ui

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project

/** The embedded tools' messages to the user, as notifications of the "Embedded" group. */
object EmbeddedMessages {
  private const val GROUP_ID = "Embedded"

  @JvmStatic
  fun showSuccessfulDownloadNotification(project: Project) {
    Notifications.Bus.notify(Notification(GROUP_ID, EmbeddedBundle.message("notification.firmware.downloaded"), NotificationType.INFORMATION), project)
  }

  @JvmStatic
  fun showErrorMessage(project: Project?, title: String, message: String) {
    Notifications.Bus.notify(Notification(GROUP_ID, title, message, NotificationType.ERROR), project)
  }
}
