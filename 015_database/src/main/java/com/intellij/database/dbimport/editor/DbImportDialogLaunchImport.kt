/*
 * Runs an import through the runner and returns its result. Cancellation is rethrown unchanged.
 * Any other failure is logged, shown as an error notification for the project and rethrown as a
 * CancellationException that wraps the cause. Whatever the outcome, finishedImports is published
 * on the application message bus.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.ConnDatabaseNotifications
import com.intellij.database.DatabaseBundle
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.ExceptionUtil
import kotlinx.coroutines.CancellationException

internal suspend fun DbImportDialog.runImportAndNotify(runner: DbImportRunner): Boolean {
  try {
    return runner.runImport()
  }
  catch (c: CancellationException) {
    throw c
  }
  catch (t: Throwable) {
    DbImportDialog.LOG.warn(t)
    ConnDatabaseNotifications.DATABASE_VIEW_GROUP().createNotification(DatabaseBundle.message("notification.content.import.failed"), ExceptionUtil.getThrowableText(t),
                                             NotificationType.ERROR)
      .setDisplayId("db.import.failed")
      .notify(project)
    throw CancellationException("Import failed", t)
  } finally {
    ApplicationManager.getApplication().messageBus.syncPublisher(DbImportDialog.TOPIC).finishedImports(project,this)
  }
}
