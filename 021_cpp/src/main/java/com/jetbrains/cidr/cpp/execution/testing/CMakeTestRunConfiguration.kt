package com.jetbrains.cidr.cpp.execution.testing

import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import com.jetbrains.cidr.execution.CidrConfigurationTypeBase
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.testing.CidrTestRunConfiguration
import com.jetbrains.cidr.execution.testing.CidrTestRunConfigurationData
import org.jdom.Element

/**
 * A test framework's run configuration of a CMake test target: built like a CMake application in the profile of the
 * execution target, its program run with the framework's test data (which tests, how they are selected).
 */
class CMakeTestRunConfiguration(
  project: Project,
  factory: ConfigurationFactory,
  name: String,
  testDataFactory: (CidrTestRunConfiguration) -> CidrTestRunConfigurationData<*>,
) : CMakeAppRunConfiguration(project, factory, name), CidrTestRunConfiguration {
  private var testData: CidrTestRunConfigurationData<*> = testDataFactory(this)

  override fun getTestData(): CidrTestRunConfigurationData<*> = testData

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = (type as CidrConfigurationTypeBase).createEditor(project)

  override fun getState(executor: Executor, env: ExecutionEnvironment): CommandLineState? = createState(env, executor, null)

  override fun createLauncher(environment: ExecutionEnvironment): CidrLauncher = CMakeTestLauncher(environment, this)

  override fun suggestedName(): String? = testData.suggestedName(suggestNameForTarget())

  override fun checkConfiguration() {
    super.checkConfiguration()
    testData.checkData()
  }

  override fun readExternal(element: Element) {
    super.readExternal(element)
    testData.readExternal(element)
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    testData.writeExternal(element)
  }

  override fun clone(): RunConfiguration =
    (super.clone() as CMakeTestRunConfiguration).also { it.testData = testData.cloneForConfiguration(it) }
}
