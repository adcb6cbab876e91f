package com.intellij.database.console.migration

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.migration.dialog.FinishedWithExceptionsMigrationDialog
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

/** Tells how a migration ended: how many consoles moved where, or which failed (their errors are a click away). */
internal class ConsolesMigrationNotification(
  private val migrationInfo: ConsolesMigrationManagerImpl.MigrationInfo,
  private val status: ConsolesMigrator.MigrationStatus,
) {
  fun notify(project: Project) {
    val group = NotificationGroupManager.getInstance().getNotificationGroup("Consoles Migration")
    when (status) {
      is ConsolesMigrator.MigrationStatus.FinishedWithExceptions -> group
        .createNotification(DatabaseBundle.message("consoles.migration.title"),
                            DatabaseBundle.message("consoles.migration.notification.failed", status.errors.size),
                            NotificationType.ERROR)
        .addAction(NotificationAction.createExpiring(DatabaseBundle.message("consoles.migration.notification.show.errors")) { _, _ ->
          FinishedWithExceptionsMigrationDialog(project, status.errors, status.migratedConsoles, migrationInfo) {
            ConsolesMigrationStorage.getInstance(project).setMigrated()
          }.show()
        })
        .notify(project)
      else -> group
        .createNotification(DatabaseBundle.message("consoles.migration.title"),
                            DatabaseBundle.message("consoles.migration.notification.done",
                                                   migrationInfo.consolesToMigrate.values.sumOf { it.size }, migrationInfo.queriesDirectory),
                            NotificationType.INFORMATION)
        .notify(project)
    }
  }
}
