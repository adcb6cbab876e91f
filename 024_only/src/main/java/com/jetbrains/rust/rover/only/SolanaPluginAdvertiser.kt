/*
 * Decides, per project, whether to suggest the Solana plugin and builds that suggestion.
 * createNotification returns null early when the user has dismissed the advert or the plugin is
 * already present. It then scans the project's base directories under a read action for an Anchor
 * or Quasar manifest. Only a matching project gets an information notification with install and
 * ignore buttons. Both buttons expire the notification once clicked.
 */
package com.jetbrains.rust.rover.only

import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.BaseProjectDirectories
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginSuggestionNotificationProvider
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser

class SolanaPluginAdvertiser : PluginSuggestionNotificationProvider {

    override suspend fun createNotification(project: Project): Notification? {
        // The ignore flag lives in application-wide properties, so one dismissal hides the advert
        // in every project.
        if (PropertiesComponent.getInstance().getBoolean(SOLANA_PLUGIN_ADVERTISER_IGNORED_PROPERTY)) return null
        if (PluginManagerCore.getPlugin(SOLANA_PLUGIN_ID) != null) return null

        // Finding child files needs read access; the suspending readAction grants it without
        // blocking.
        val isSolanaProject = readAction {
            BaseProjectDirectories.getBaseDirectories(project).any { hasSolanaManifest(it) }
        }
        if (!isSolanaProject) return null

        return Notification(
            NOTIFICATION_GROUP_ID,
            RustRoverOnlyBundle.message("solana.plugin.advertiser.title"),
            RustRoverOnlyBundle.message("solana.plugin.advertiser.content"),
            NotificationType.INFORMATION,
        ).setSuggestionType(true).apply {
            addAction(NotificationAction.createSimpleExpiring(
                IdeBundle.message("plugins.advertiser.action.install.plugin.name", "Solana")
            ) {
                PluginsAdvertiser.installAndEnable(project, setOf(SOLANA_PLUGIN_ID), true) {}
            })
            addAction(NotificationAction.createSimpleExpiring(
                IdeBundle.message("plugins.advertiser.action.ignore.ultimate")
            ) {
                PropertiesComponent.getInstance().setValue(SOLANA_PLUGIN_ADVERTISER_IGNORED_PROPERTY, true)
            })
        }
    }
}
