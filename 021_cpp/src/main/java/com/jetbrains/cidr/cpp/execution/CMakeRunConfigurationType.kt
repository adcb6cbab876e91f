package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.components.service
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.execution.CidrConfigurationTypeBase
import com.jetbrains.cidr.execution.CidrRunConfigurationSettingsEditor
import icons.CMakeIcons

/**
 * The type of "CMake Application" run configurations: build a target of the CMake project in the profile of the
 * execution target and run the program it makes.
 */
class CMakeRunConfigurationType : CidrConfigurationTypeBase(ID, CMakeBundle.message("cmake.run.configuration.name"),
                                                            CMakeBundle.message("cmake.run.configuration.description"),
                                                            NotNullLazyValue.createValue { CMakeIcons.CMake }) {
  val factory: ConfigurationFactory = object : ConfigurationFactory(this) {
    override fun getId(): String = ID

    override fun createTemplateConfiguration(project: Project): RunConfiguration = CMakeAppRunConfiguration(project, this, "")
  }

  init {
    addFactory(factory)
  }

  override fun createEditor(project: Project): SettingsEditor<out RunConfiguration> =
    object : CidrRunConfigurationSettingsEditor<CMakeConfiguration, CMakeTarget, CMakeAppRunConfiguration, CMakeBuildConfigurationHelper>(
      project, getHelper(project)) {
      override fun shouldCreateExecutableEditor() = true
    }

  companion object {
    const val ID: String = "CMakeRunConfiguration"

    @JvmStatic
    fun getInstance(): CMakeRunConfigurationType = ConfigurationTypeUtil.findConfigurationType(CMakeRunConfigurationType::class.java)

    /** The project's helper, which keeps the target-to-type mapping between reloads. */
    @JvmStatic
    fun getHelper(project: Project): CMakeBuildConfigurationHelper = project.service<CMakeBuildConfigurationHelper>()
  }
}
