/*
 * Creates west run configurations with the bundle's default name and registers them under the
 * type's ID. It declares WestRunConfigurationOptions as the options class, which
 * WestRunConfiguration.getOptions relies on when it casts.
 */
package com.intellij.clion.west.execution

import com.intellij.clion.west.CLionWestBundle
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationOptions
import com.intellij.openapi.project.Project

internal class WestRunConfigurationFactory(type: ConfigurationType) : ConfigurationFactory(type) {

  override fun createTemplateConfiguration(project: Project): RunConfiguration =
    WestRunConfiguration(project, this, CLionWestBundle.message("west.run.configuration.target.name"))

  override fun getId(): String = WestRunConfigurationType.ID

  /**
   * Lets the configuration be edited while indexes are still being built.
   */
  override fun isEditableInDumbMode(): Boolean = true

  override fun getOptionsClass(): Class<out RunConfigurationOptions> = WestRunConfigurationOptions::class.java
}
