/*
 * Severity levels stored in the type field of a ProjectNotification.
 */
package com.intellij.clion.projectStatus.notifications

enum class NotificationType {
  Warning,
  Info,
}
