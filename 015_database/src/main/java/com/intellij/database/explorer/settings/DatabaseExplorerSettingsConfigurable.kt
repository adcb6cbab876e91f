/*
 * Defines the database explorer settings page. BoundSearchableConfigurable handles reset and apply
 * for the panel that DatabaseExplorerSettingsUI builds, and this class adds a settings-changed
 * broadcast after each apply.
 */
package com.intellij.database.explorer.settings

import com.intellij.database.DatabaseBundle
import com.intellij.database.settings.DatabaseSettings
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel

class DatabaseExplorerSettingsConfigurable(private val project: Project) :
  BoundSearchableConfigurable(
    DatabaseBundle.message("database.explorer.settings.page.name"),
    "", "database.explorer.settings"
  ) {

  override fun createPanel(): DialogPanel {
    return DatabaseExplorerSettingsUI(project).createSettingsPanel()
  }

  override fun apply() {
    // The bound setters must run first, so that listeners notified below read the newly stored
    // values.
    super.apply()
    DatabaseSettings.fireSettingsChanged()
  }
}
