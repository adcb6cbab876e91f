// Stand-in for the host platform: the feedback notifications.
package com.intellij.platform.feedback.impl.notification

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType

/** Asks the user for feedback; the survey adds the action that opens its dialog. */
class RequestFeedbackNotification(notificationGroupId: String, notificationTitle: String, notificationContent: String) :
  Notification(notificationGroupId, notificationTitle, notificationContent, NotificationType.INFORMATION)

/** Thanks the user once the feedback was sent. */
class ThanksForFeedbackNotification(titleText: String) :
  Notification("Feedback In IDE", titleText, "", NotificationType.INFORMATION)
