package com.jetbrains.cidr.execution.testing

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrConfigurationTypeBase
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.CidrRunConfigurationSettingsEditor

private typealias AnyTarget = CidrBuildTarget<CidrBuildConfiguration>
private typealias AnyHelper = CidrBuildConfigurationHelper<CidrBuildConfiguration, AnyTarget>

/**
 * The run configurations of a test framework's test programs: the project's build system makes them (its
 * [CidrTestBuildSystemSupport]) with the framework's test data; a target gets them when it links the framework's
 * libraries.
 */
abstract class CidrTestRunConfigurationType(id: String, displayName: String, description: String?) :
  CidrConfigurationTypeBase(id, displayName, description, null) {
  /** The names of the framework's libraries a test program links. */
  abstract val testLibNames: Set<String>

  /** The framework's test settings of a configuration. */
  protected abstract fun createTestData(configuration: CidrTestRunConfiguration): CidrTestRunConfigurationData<*>

  val factory: ConfigurationFactory = object : ConfigurationFactory(this) {
    override fun getId(): String = id

    override fun createTemplateConfiguration(project: Project): RunConfiguration =
      getSupport(project).createRunConfiguration(project, this) { createTestData(it) }
  }

  init {
    addFactory(factory)
  }

  @Suppress("UNCHECKED_CAST")
  override fun createEditor(project: Project): SettingsEditor<out RunConfiguration> =
    getSupport(project).createEditor(project) { helper ->
      object : CidrRunConfigurationSettingsEditor<CidrBuildConfiguration, AnyTarget, CidrRunConfiguration<CidrBuildConfiguration, AnyTarget>, AnyHelper>(
        project, helper as AnyHelper) {}
    }

  private fun getSupport(project: Project): CidrTestBuildSystemSupport =
    CidrTestBuildSystemSupport.getAvailable(project)
    ?: throw IllegalStateException(CLionExecutionBundle.message("test.build.system.not.supported", displayName))
}
