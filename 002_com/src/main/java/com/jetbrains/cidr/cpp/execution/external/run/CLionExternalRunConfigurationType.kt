package com.jetbrains.cidr.cpp.execution.external.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.icons.AllIcons
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundConfigurationHelper
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfigurationSettingsEditor
import com.jetbrains.cidr.execution.CidrConfigurationTypeBase

/**
 * The type of "Custom Build Application" run configurations.
 */
class CLionExternalRunConfigurationType : CidrConfigurationTypeBase(
  ID, CLionExecutionBundle.message("external.run.configuration.name"), CLionExecutionBundle.message("external.run.configuration.description"),
  NotNullLazyValue.createValue { AllIcons.RunConfigurations.Application }) {

  init {
    addFactory(object : ConfigurationFactory(this) {
      override fun getId(): String = ID

      override fun createTemplateConfiguration(project: Project): RunConfiguration =
        CLionExternalRunConfiguration(project, this, "")
    })
  }

  override fun createEditor(project: Project): SettingsEditor<out RunConfiguration> =
    CidrCompoundRunConfigurationSettingsEditor(project, CidrCompoundConfigurationHelper(project))

  companion object {
    const val ID: String = "CLion_External_Run"
  }
}
