package com.jetbrains.cidr.cpp.execution.external.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildConfigurationHelper
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfigurationUtil

/**
 * The "Custom Build Application" run configuration: builds a custom build target (its build step runs an external
 * tool) and runs a program the configuration names by its path.
 */
class CLionExternalRunConfiguration(project: Project, factory: ConfigurationFactory, name: String)
  : CidrCompoundRunConfiguration(project, factory, name)

/**
 * The custom build target's build configuration a configuration builds: the one it names, or the target's default one;
 * null when its target is not a custom build target.
 */
val CLionRunConfiguration<*, *>.buildConfiguration: CLionExternalBuildConfiguration?
  get() {
    val target = CidrRunConfigurationUtil.getTarget(this) as? CLionExternalBuildTarget ?: return null
    return CLionExternalBuildConfigurationHelper(project).findConfiguration(target, targetAndConfigurationData?.configurationName)
  }
