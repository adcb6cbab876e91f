package com.intellij.database.dataSource

import com.intellij.database.dataSource.url.HostPort
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The SSH panel while no provider of one is registered: an empty panel that leaves the data source's SSH settings as they are.
 */
class NoOpDataSourceSshPanelBridge : DataSourceSshPanelBridge {
  private val component = JPanel()

  override fun getComponent(): JComponent = component
  override fun reset(ds: LocalDataSource) {}
  override fun saveData(ds: LocalDataSource, enforceCredentials: Boolean) {}
  override fun copyFrom(actualDataSource: LocalDataSource) {}
  override fun updateInfoLabel() {}
  override fun updateLocalPortFromSshConfig(hostPort: HostPort?) {}
  override fun getPreferredFocusedComponent(): JComponent? = null
}
