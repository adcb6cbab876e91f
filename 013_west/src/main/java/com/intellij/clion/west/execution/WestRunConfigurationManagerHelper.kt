/*
 * Connects west run configurations to CLion's run-configuration manager. It supplies the west
 * build helper and reads the project name from it, filters the managed settings down to
 * WestRunConfiguration entries, and provides the factory for new ones.
 */
package com.intellij.clion.west.execution

import com.intellij.clion.west.execution.build.WestBuildConfigurationHelper
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.manager.CLionRunConfigurationManagerHelper
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildTarget

import java.util.function.Predicate

internal class WestRunConfigurationManagerHelper : CLionRunConfigurationManagerHelper {

  /**
   * Each call builds a new helper; getProjectName creates one as well.
   */
  override fun getBuildHelper(project: Project): CidrBuildConfigurationHelper<out CidrBuildConfiguration, out CidrBuildTarget<*>?> =
    WestBuildConfigurationHelper(project)

  /**
   * The CMake project's name, under which the build helper finds the targets.
   */
  override fun getProjectName(project: Project): String = getBuildHelper(project).projectName

  /**
   * Matches by the configuration's class, so an entry passes as long as its configuration is a
   * WestRunConfiguration.
   */
  override fun getRunConfigurationTypeFilter(): Predicate<RunnerAndConfigurationSettings> = Predicate {
    it.configuration is WestRunConfiguration
  }

  /**
   * Both arguments are ignored: every target gets the same kind of factory, built on a freshly
   * created WestRunConfigurationType.
   */
  override fun getConfigurationFactory(
      buildHelper: CidrBuildConfigurationHelper<out CidrBuildConfiguration, out CidrBuildTarget<*>?>,
      buildTarget: CidrBuildTarget<*>
  ): ConfigurationFactory = WestRunConfigurationFactory(WestRunConfigurationType())
}
