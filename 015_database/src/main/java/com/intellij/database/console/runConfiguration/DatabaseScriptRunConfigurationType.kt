/*
 * Registers the run configuration type for database scripts. The type supplies its id, its
 * localized name and description, and an icon that is loaded lazily. It creates
 * DatabaseScriptRunConfiguration templates whose settings are stored in
 * DatabaseScriptRunConfigurationOptions. Being DumbAware, it stays usable while indexing runs.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.DatabaseBundle
import com.intellij.database.psi.DbPsiFacade
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue

import icons.DatabaseIcons

class DatabaseScriptRunConfigurationType : SimpleConfigurationType("DatabaseScript", DatabaseBundle.message("script.run.configuration.name"), DatabaseBundle.message("script.run.configuration.description"), NotNullLazyValue.createValue { DatabaseIcons.RunDatabaseScript }), DumbAware {
  companion object {
    /**
     * Returns the instance the platform has registered instead of building a new one.
     */
    fun getInstance(): DatabaseScriptRunConfigurationType {
      return ConfigurationTypeUtil.findConfigurationType(DatabaseScriptRunConfigurationType::class.java)
    }
  }

  override fun getTag() = "databaseScript"

  // The type is offered only when the project has at least one data source; with none, this
  // returns false.
  override fun isApplicable(project: Project) = DbPsiFacade.getInstance(project).dataSources.any()

  override fun getOptionsClass() = DatabaseScriptRunConfigurationOptions::class.java

  override fun createTemplateConfiguration(project: Project) = DatabaseScriptRunConfiguration(this, project)
}
