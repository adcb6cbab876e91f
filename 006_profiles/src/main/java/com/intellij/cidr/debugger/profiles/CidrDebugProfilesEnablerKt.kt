@file:JvmName("CidrDebugProfilesEnablerKt")

package com.intellij.cidr.debugger.profiles

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

// true if any registered enabler turns the debug profiles on
fun debugProfilesEnabled(project: Project, runConfiguration: RunConfiguration?): Boolean =
  CidrDebugProfilesEnabler.EP_NAME.findFirstSafe { it.debugProfilesEnabled(project, runConfiguration) } != null
