package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundConfigurationHelper
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfigurationSettingsEditor
import com.jetbrains.cidr.cpp.execution.testing.CidrCompoundTestRunConfiguration
import com.jetbrains.cidr.execution.CidrConfigurationTypeBase
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.testing.CidrTestCommandLineState
import com.jetbrains.cidr.execution.testing.CidrTestRunConfiguration
import com.jetbrains.cidr.execution.testing.CidrTestRunConfigurationData

/**
 * A test framework of the tests (the product's Google Test, Catch and Boost.Test support lives in other plugins): its
 * test programs take `--filter=PREFIX` and run the checks whose names start with it. Its configurations are compound
 * test configurations, so they build and run the programs of any compound context's targets.
 */
class MiniTestConfigurationType : CidrConfigurationTypeBase(ID, "Mini Test", "Tests of the tests' framework",
                                                            NotNullLazyValue.createValue { AllIcons.RunConfigurations.Application }) {
  init {
    addFactory(object : ConfigurationFactory(this) {
      override fun getId(): String = ID

      override fun createTemplateConfiguration(project: Project): RunConfiguration =
        CidrCompoundTestRunConfiguration(project, this, "") { MiniTestData(it) }
    })
  }

  override fun createEditor(project: Project): SettingsEditor<out RunConfiguration> =
    CidrCompoundRunConfigurationSettingsEditor(project, CidrCompoundConfigurationHelper(project))

  companion object {
    const val ID = "MiniTest"
  }
}

class MiniTestData(configuration: CidrTestRunConfiguration) : CidrTestRunConfigurationData<CidrTestRunConfiguration>(configuration) {
  override fun createState(environment: ExecutionEnvironment, launcher: CidrLauncher, testPattern: String?): CidrTestCommandLineState =
    MiniTestState(environment, launcher, configuration, testPattern ?: this.testPattern)

  override fun cloneForConfiguration(configuration: CidrTestRunConfiguration): CidrTestRunConfigurationData<*> =
    MiniTestData(configuration).also { it.testPattern = testPattern }
}

/** Puts the pattern on the test program's command line. */
class MiniTestState(environment: ExecutionEnvironment, launcher: CidrLauncher, configuration: CidrTestRunConfiguration, testPattern: String?)
  : CidrTestCommandLineState(environment, launcher, configuration, testPattern) {
  override fun prepareCommandLine(commandLine: GeneralCommandLine): GeneralCommandLine =
    commandLine.apply { if (!testPattern.isNullOrEmpty()) addParameter("--filter=$testPattern") }
}
