package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.LocatableConfigurationBase
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A run of the project's CMakeLists.txt itself (CMake's script debugger), in one of the enabled profiles.
 */
open class CMakeListRunConfiguration(project: Project, factory: ConfigurationFactory, name: String)
  : LocatableConfigurationBase<Any>(project, factory, name) {

  /** The configuration keeps nothing but its name, so its editor has no fields. */
  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = object : SettingsEditor<CMakeListRunConfiguration>() {
    override fun resetEditorFrom(s: CMakeListRunConfiguration) {}
    override fun applyEditorTo(s: CMakeListRunConfiguration) {}
    override fun createEditor(): JComponent = JPanel()
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = CMakeRunProfileState(environment)

  companion object {
    /** The profiles CMake can run the project's scripts in: the enabled ones. */
    @JvmStatic
    fun getSupportedProfiles(project: Project): List<String> = CMakeSettings.getInstance(project).activeProfiles.map { it.name }
  }
}
