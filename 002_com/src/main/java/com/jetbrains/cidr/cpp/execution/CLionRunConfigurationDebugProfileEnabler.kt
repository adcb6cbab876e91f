/*
 * Enables debug profiles only for CLion run configurations that report them enabled; a null or any
 * other configuration gets false.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.cidr.debugger.profiles.CidrDebugProfilesEnabler
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class CLionRunConfigurationDebugProfileEnabler : CidrDebugProfilesEnabler {
  override fun debugProfilesEnabled(project: Project, runConfiguration: RunConfiguration?): Boolean =
    runConfiguration is CLionRunConfiguration<*, *> && runConfiguration.debugProfilesEnabled()
}
