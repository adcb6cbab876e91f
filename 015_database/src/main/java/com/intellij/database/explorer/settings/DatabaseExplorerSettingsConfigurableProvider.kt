/*
 * Offers the explorer settings page to the IDE only while DatabaseExplorerFlags.useNewSettingsUI()
 * is true, so the page is absent when that flag is off.
 */
package com.intellij.database.explorer.settings

import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.project.Project

class DatabaseExplorerSettingsConfigurableProvider(private val project: Project) : ConfigurableProvider() {

  override fun canCreateConfigurable() = DatabaseExplorerFlags.useNewSettingsUI()

  override fun createConfigurable(): Configurable = DatabaseExplorerSettingsConfigurable(project)
}
