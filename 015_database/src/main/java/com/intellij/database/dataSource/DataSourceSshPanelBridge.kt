/*
 * Declares what a settings form asks of an SSH panel: its component and focus target, loading,
 * saving or copying a LocalDataSource, and label and local-port refresh.
 */
package com.intellij.database.dataSource

import com.intellij.database.dataSource.url.HostPort

import javax.swing.JComponent

/**
 * Bridge interface for SSH panel functionality
 */
interface DataSourceSshPanelBridge {
  fun getComponent(): JComponent
  fun reset(ds: LocalDataSource)
  fun saveData(ds: LocalDataSource, enforceCredentials: Boolean)
  fun copyFrom(actualDataSource: LocalDataSource)
  fun updateInfoLabel()
  fun updateLocalPortFromSshConfig(hostPort: HostPort?)
  fun getPreferredFocusedComponent(): JComponent?
}
