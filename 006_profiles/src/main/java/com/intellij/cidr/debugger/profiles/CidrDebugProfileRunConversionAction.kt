/*
 * Runs a manual debug profile conversion from an IDE action. It builds one timestamped name
 * prefix, then on the event's coroutine scope converts the application-wide profiles, then the
 * project's profiles, then initializes the project's current profile. The completion notification
 * sits in the finally block, so it is shown even when a step throws.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Launches the application-wide debug profile conversion mechanism (see [CidrDebugProfileApplicationConverter])
 * and the project-specific one (see [CidrDebugProfileProjectConverter]).
 */
class CidrDebugProfileRunConversionAction : DumbAwareAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // Shown only when there is an open project, since the project converter and the notification
    // both need one.
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return

    // Computed once, so all converted profiles and the notification carry the same timestamp.
    val migrationPrefix = getManualConversionPrefix()
    LOG.info("Run manual debug profiles conversion, prefix: '$migrationPrefix'")

    e.coroutineScope.launch {
      try {
        CidrDebugProfileApplicationConverter.runConversion(migrationPrefix)

        run {
          CidrDebugProfileProjectConverter.runConversion(project, migrationPrefix)
          CidrCurrentDebugProfileSuggester.initCurrentDebugProfile(project)
        }
      }
      finally {
        LOG.info("Manual debug profiles conversion finished")

        CidrDebugProfileManager.getNotificationGroup().createNotification(
          "Debug profile conversion finished",
          "The debug profile conversion is complete. Created profiles have the '$migrationPrefix' name prefix.",
          NotificationType.INFORMATION
        ).notify(project)
      }
    }
  }

  private fun getManualConversionPrefix(): String {
    val formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss")
    // The pattern has one-second resolution, so two runs within the same second get identical
    // prefixes.
    return "Manual conversion ${LocalDateTime.now().format(formatter)}: "
  }
}
