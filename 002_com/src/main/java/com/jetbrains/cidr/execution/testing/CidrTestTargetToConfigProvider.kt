package com.jetbrains.cidr.execution.testing

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildTarget

/**
 * Chooses, for a build system's targets, the test framework whose run configurations they get: the first test
 * configuration type it accepts whose libraries the target links.
 */
abstract class CidrTestTargetToConfigProvider<TARGET : CidrBuildTarget<BC>, BC : CidrBuildConfiguration, HELPER : CidrBuildConfigurationHelper<BC, TARGET>> {
  /** Whether the provider serves targets of that kind with that helper. */
  abstract fun isAcceptable(target: CidrBuildTarget<*>, helper: CidrBuildConfigurationHelper<*, *>): Boolean

  /** Whether the provider's targets may get configurations of that type. */
  protected abstract fun isAcceptable(type: ConfigurationType): Boolean

  /** The factory of the test framework the target is a test program of; null when it is none. */
  fun getTestConfigurationFactory(project: Project, target: CidrBuildTarget<*>, helper: CidrBuildConfigurationHelper<*, *>): ConfigurationFactory? {
    val support = CidrTestBuildSystemSupport.getAvailable(project) ?: return null
    return ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.filterIsInstance<CidrTestRunConfigurationType>()
      .firstOrNull { isAcceptable(it) && support.hasTestConfiguration(target, helper, it.testLibNames) }?.factory
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrTestTargetToConfigProvider<*, *, *>> = ExtensionPointName.create("cidr.testTargetToConfigProvider")

    /** The test framework factory of the target by the first provider that serves it; null for a target that tests nothing. */
    @JvmStatic
    fun findTestConfigurationFactory(project: Project, target: CidrBuildTarget<*>, helper: CidrBuildConfigurationHelper<*, *>): ConfigurationFactory? =
      EP_NAME.extensionList.firstOrNull { it.isAcceptable(target, helper) }?.getTestConfigurationFactory(project, target, helper)
  }
}
