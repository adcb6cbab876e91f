/*
 * Turns on debug profiles only for CLionRemoteRunConfiguration run configurations.
 */
package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.cidr.debugger.profiles.CidrDebugProfilesEnabler
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class CLionRemoteDebugProfileEnabler : CidrDebugProfilesEnabler {
  /**
   * A null configuration fails the is-check, so it yields false.
   */
  override fun debugProfilesEnabled(project: Project, runConfiguration: RunConfiguration?) =
    runConfiguration is CLionRemoteRunConfiguration
}
