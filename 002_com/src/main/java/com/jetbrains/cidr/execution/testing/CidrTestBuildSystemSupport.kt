package com.jetbrains.cidr.execution.testing

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.CidrTargetRunConfigurationBinder

/**
 * What a build system gives the test frameworks: the run configurations of its test programs, their settings editor,
 * and which of its targets are test programs of a framework (they link one of its libraries).
 */
interface CidrTestBuildSystemSupport {
  /** Whether the project is one of this build system's. */
  fun isAvailable(project: Project): Boolean

  /** A run configuration of the build system that runs tests with the framework's test data. */
  fun createRunConfiguration(
    project: Project,
    factory: ConfigurationFactory,
    testDataFactory: (CidrTestRunConfiguration) -> CidrTestRunConfigurationData<*>
  ): CidrRunConfiguration<out CidrBuildConfiguration, out CidrBuildTarget<*>>

  /** The settings editor the framework makes for the build system's targets. */
  fun createEditor(
    project: Project,
    editorFactory: (CidrBuildConfigurationHelper<out CidrBuildConfiguration, out CidrBuildTarget<*>>) -> SettingsEditor<out CidrRunConfiguration<*, *>>
  ): SettingsEditor<out CidrRunConfiguration<*, *>>

  fun getBinder(project: Project): CidrTargetRunConfigurationBinder<*, *, *>

  /** Whether the target is a test program that links one of the libraries of those names. */
  fun hasTestConfiguration(
    target: CidrBuildTarget<*>,
    helper: CidrBuildConfigurationHelper<out CidrBuildConfiguration, out CidrBuildTarget<*>>,
    testLibNames: Set<String>
  ): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrTestBuildSystemSupport> = ExtensionPointName.create("cidr.testBuildSystemSupport")

    /** The support of the project's build system; null when none serves the project. */
    @JvmStatic
    fun getAvailable(project: Project): CidrTestBuildSystemSupport? = EP_NAME.extensionList.firstOrNull { it.isAvailable(project) }
  }
}
