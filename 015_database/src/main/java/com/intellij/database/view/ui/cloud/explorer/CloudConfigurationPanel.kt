/*
 * Hosts the provider-specific CloudConnectionUI in the configuration tab. It creates the UI once
 * from the configurable's project, working copy, the configurable itself and its scope, then
 * forwards component access, saving, resetting and test-finished notices to that UI.
 */
package com.intellij.database.view.ui.cloud.explorer

import com.intellij.database.cloud.explorer.CloudConnectionData
import com.intellij.database.cloud.explorer.CloudConnectionUI
import com.intellij.database.cloud.explorer.CloudDataSourceProvider
import com.intellij.openapi.diagnostic.fileLogger

import javax.swing.JComponent

private val LOG = fileLogger()

/**
 * Contribute the plugin UI to the Cloud Databases Configurable
 */
class CloudConfigurationPanel(configurable: CloudConfigurable) {
  private val cloudConnectionUI: CloudConnectionUI

  init {
    // Reading tempTarget here may save fields; the configurable's panel reference is still null at
    // this point, so only the name is saved.
    val connectionData = configurable.tempTarget
    cloudConnectionUI = CloudDataSourceProvider.Companion.createUI(configurable.project, connectionData, configurable, configurable.coroutineScope)
                        ?: throw IllegalStateException("Cannot create configuration UI").also {
                          LOG.error("Cannot create configuration UI (pluginId=${connectionData.cloudProviderId})")
                        }
  }

  fun getComponent(): JComponent {
    return cloudConnectionUI.component
  }

  fun saveFields(connectionData: CloudConnectionData) {
    cloudConnectionUI.saveFields(connectionData)
  }

  fun reset(connectionData: CloudConnectionData) {
    cloudConnectionUI.reset(connectionData)
  }

  fun onTestConnectionFinished() {
    cloudConnectionUI.onTestConnectionFinished()
  }
}
