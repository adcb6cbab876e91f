/*
 * Looks up the SSH panel implementation through an extension point. createSshPanel hands its
 * arguments to the first registered provider, and uses NoOpDataSourceSshPanelBridge when no
 * provider is registered, so callers always receive a bridge.
 */
package com.intellij.database.dataSource

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Extension point for providing SSH panel bridge implementation
 */
interface DataSourceSshPanelBridgeProvider {
  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<DataSourceSshPanelBridgeProvider> = ExtensionPointName.create("com.intellij.database.sshPanelProvider")

    @JvmStatic
    fun createSshPanel(project: Project, dataSource: LocalDataSource, parent: Disposable, hostPortProvider: DataSourceSshHostPortProvider): DataSourceSshPanelBridge {
      // Only the first extension is consulted; any later registrations are ignored.
      val provider = EP_NAME.extensionList.firstOrNull()
      return provider?.createPanel(project, dataSource, parent, hostPortProvider) ?: NoOpDataSourceSshPanelBridge()
    }
  }

  fun createPanel(project: Project, dataSource: LocalDataSource, parent: Disposable, hostPortProvider: DataSourceSshHostPortProvider): DataSourceSshPanelBridge
}
