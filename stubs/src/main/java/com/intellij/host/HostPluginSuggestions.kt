// Stand-in for the host platform.
package com.intellij.host

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginSuggestionNotificationProvider

/** After a project opens, shows the notification each plugin-suggestion provider makes for it. */
class HostPluginSuggestions : ProjectActivity {
  override suspend fun execute(project: Project) {
    for (provider in ExtensionPointName.create<PluginSuggestionNotificationProvider>("com.intellij.pluginSuggestionProvider").extensionList) {
      provider.createNotification(project)?.notify(project)
    }
  }
}
