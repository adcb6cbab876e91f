package com.intellij.database.run.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.settings.DatabaseSettings
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.net.URI
import java.net.URL

/**
 * Which grid values a URL navigation action takes as URLs, and how it opens them.
 */
interface URLResolver {
  fun tryParseUrl(value: String?): URL?

  fun navigateUrl(url: URL, project: Project)
}

object DataGridUrlNavigationActionHelper {
  /** Whether the event is a mouse click made with all of [modifiers] held. */
  @JvmStatic
  fun isMouseEventWithModifiers(event: InputEvent?, modifiers: Int): Boolean =
    event is MouseEvent && event.modifiersEx and modifiers == modifiers

  /** The text of the one selected cell of the grid; null when more or fewer cells, or a null value, are selected. */
  @JvmStatic
  fun getSelectedValue(grid: DataGrid): String? {
    val selection = grid.selectionModel
    if (selection.selectedRowCount != 1 || selection.selectedColumnCount != 1) return null
    return grid.dataModel.getValueAt(selection.leadSelectionRow, selection.leadSelectionColumn)?.toString()
  }

  /** The URL the text is, or null when it is no valid absolute URL. */
  @JvmStatic
  fun buildUrlIfValid(text: String): URL? =
    try {
      val uri = URI(text)
      if (uri.isAbsolute) uri.toURL() else null
    }
    catch (e: Exception) {
      null
    }
}

/** Whether the settings (Data Views) let the grid open URLs of the protocol: http, https and local files each have a switch. */
internal fun isPermissionForProtocolGiven(protocol: String): Boolean {
  val settings = DatabaseSettings.getSettings()
  return when (protocol) {
    "https" -> settings.isOpeningOfHttpsLinksAllowed
    "http" -> settings.isOpeningOfHttpLinksAllowed
    "file" -> settings.isOpeningOfLocalFileUrlsAllowed
    else -> false
  }
}

/** Tells that URLs of the protocol aren't opened, with an action that allows them (for a protocol the settings have a switch for). */
internal fun showNotificationToAllowUrlProtocolOpening(protocol: String, project: Project) {
  val settings = DatabaseSettings.getSettings()
  val allow: ((Boolean) -> Unit)? = when (protocol) {
    "https" -> settings::setIsOpeningOfHttpsLinksAllowed
    "http" -> settings::setIsOpeningOfHttpLinksAllowed
    "file" -> settings::setIsOpeningOfLocalFileUrlsAllowed
    else -> null
  }
  val notification = NotificationGroupManager.getInstance().getNotificationGroup("Database View")
    .createNotification(DatabaseBundle.message("notification.content.url.protocol.not.allowed", protocol), NotificationType.WARNING)
  if (allow != null) {
    notification.addAction(NotificationAction.createSimpleExpiring(DatabaseBundle.message("notification.action.url.protocol.allow", protocol)) {
      allow(true)
    })
  }
  notification.notify(project)
}

internal fun showNotification(content: String, project: Project) {
  NotificationGroupManager.getInstance().getNotificationGroup("Database View").createNotification(content, NotificationType.WARNING).notify(project)
}
