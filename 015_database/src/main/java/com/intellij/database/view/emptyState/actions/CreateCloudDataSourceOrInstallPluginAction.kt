/*
 * Offers one action per known cloud provider plugin. If a data source provider is registered under
 * that plugin's id, the action opens the data source dialog prefilled with new connection data.
 * Otherwise it asks to install and enable the plugin. Both update and actionPerformed look the
 * provider up the same way, so the label, icon and behavior follow whether the plugin is present.
 */
package com.intellij.database.view.emptyState.actions

import com.intellij.database.cloud.explorer.CloudDataSourceProvider
import com.intellij.database.cloud.explorer.createConnectionDataWithUniqueName
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.view.ui.DataSourceManagerDialog
import com.intellij.database.view.ui.KnownCloudProviderPlugins
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class CreateCloudDataSourceOrInstallPluginAction(private val cloudProviderPlugin: KnownCloudProviderPlugins) : DumbAwareAction() {
  /**
   * Update runs on a background thread, so the provider lookup in update stays off the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(
    e: AnActionEvent,
  ) {
    val dataSourceProvider = getCloudDataSourceProvider()
    // Without a provider, the plugin's name and a download icon mark the action as an install
    // offer.
    e.presentation.text = dataSourceProvider?.displayName ?: cloudProviderPlugin.providerName
    e.presentation.icon = dataSourceProvider?.icon ?: AllIcons.Actions.Download
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: throw IllegalStateException("Failed to get project from action context")
    e.coroutineScope.launch {
      val provider = getCloudDataSourceProvider()
      // The dialog and the plugin installer are UI calls, so they switch to the EDT, while the
      // lookup above stays off it.
      withContext(Dispatchers.EDT) {
        if (provider != null) {
          val connectionData = createConnectionDataWithUniqueName(provider)
          DataSourceManagerDialog.showDialog(DbPsiFacade.getInstance(project), connectionData, null)
        }
        else {
          PluginsAdvertiser.installAndEnable(
            project,
            setOf(PluginId.getId(cloudProviderPlugin.pluginId)),
            true
          ) {}
        }
      }
    }
  }

  /**
   * Takes the first provider whose paired id equals the plugin id, or null when none is
   * registered.
   */
  private fun getCloudDataSourceProvider() = CloudDataSourceProvider.getProviders().find { it.first == cloudProviderPlugin.pluginId }?.second
}
