/*
 * Shows a one-time informational notification with a browse action when a data source is added. It
 * appears only in PyCharm, only once the project holds at least five local data sources, only
 * before a fixed cutoff date, and only if the project has not recorded it as shown. The shown flag
 * is saved to project properties right after notifying, so later additions stay silent.
 */
package com.intellij.database.view

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.database.model.RawDataSource
import com.intellij.database.psi.DataSourceManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.notification.BrowseNotificationAction
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.util.PlatformUtils

import java.time.LocalDate

import kotlin.jvm.JvmStatic

private const val DATA_SOURCES_THRESHOLD_TO_SHOW_NOTIFICATION = 5

internal class DataSourcePromoNotificationListener(val project: Project) : DataSourceManager.Listener {

  override fun <T : RawDataSource> dataSourceAdded(manager: DataSourceManager<T>, dataSource: T) {
    showPromoNotificationIfNeeded(project)
  }

  companion object {
    @JvmStatic
    fun showPromoNotificationIfNeeded(project: Project) {
      // Every addition re-runs all checks. For example, adding the fifth source is the first time
      // the count check can pass.
      if (!canShowNotification(project)) return

      createNotification().notify(project)
      // Marked after notify, so a failure to check the flag is not possible between the two calls
      // on this path.
      setShown(project)
    }

    private fun canShowNotification(project: Project): Boolean {
      return isEnoughDataSources(project)
             && PlatformUtils.isPyCharm()
             && !isShown(project)
             && isNotificationNotExpired()
    }

    private fun isEnoughDataSources(project: Project): Boolean {
      val dataSources = LocalDataSourceManager.getInstance(project).getDataSources()
      // Counts only sources from LocalDataSourceManager: 5 sources pass the check, 4 fail it.
      return dataSources.size >= DATA_SOURCES_THRESHOLD_TO_SHOW_NOTIFICATION
    }

    // The promotion is no longer shown from this date on
    private fun isNotificationNotExpired(): Boolean {
      return LocalDate.now() < LocalDate.of(2025, 9, 30)
    }

    private fun setShown(project: Project) {
      PropertiesComponent.getInstance(project).setValue("data.grip.promo.notification.shown", "true")
    }

    private fun isShown(project: Project): Boolean {
      // toBooleanStrictOrNull accepts only the exact text "true", so a missing or different value
      // reads as not shown.
      return PropertiesComponent.getInstance(project).getValue("data.grip.promo.notification.shown")?.toBooleanStrictOrNull() == true
    }

    private fun createNotification() = Notification(
      DatabaseBundle.message("data.grip.promo.notification.groupName"),
      DatabaseBundle.message("data.grip.promo.notification.title"),
      DatabaseBundle.message("data.grip.promo.notification.message"),
      NotificationType.INFORMATION)
        .apply {
          addAction(BrowseNotificationAction(
            DatabaseBundle.message("data.grip.promo.notification.action"),
            DatabaseBundle.message("data.grip.promo.notification.action.url")
          ))
        }
  }
}
