// Stand-in for the host platform.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement

import com.intellij.notification.Notification
import com.intellij.openapi.project.Project

/** Suggests a plugin for an opened project (extension point com.intellij.pluginSuggestionProvider); the host shows what it returns. */
interface PluginSuggestionNotificationProvider {
  suspend fun createNotification(project: Project): Notification?
}
