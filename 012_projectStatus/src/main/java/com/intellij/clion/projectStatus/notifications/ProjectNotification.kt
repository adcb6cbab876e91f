/*
 * Provider result whose kind is logged and stored on the file.
 */
package com.intellij.clion.projectStatus.notifications

import com.intellij.openapi.util.NlsSafe

data class ProjectNotification(
  val type: NotificationType,
  val notificationText: @NlsSafe String,
  val kind: String,
)
