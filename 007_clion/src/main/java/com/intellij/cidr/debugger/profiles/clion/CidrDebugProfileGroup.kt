/*
 * Supplies debug profiles to the profile selector. It lists the project's profiles, reports the
 * current one and changes it through the profile manager. Each profile is wrapped with
 * createCLionProfile. Its warning is computed against the C++ environment derived from the given
 * run configuration or, for the selected profile, from the currently selected one.
 */
package com.intellij.cidr.debugger.profiles.clion

import com.intellij.cidr.debugger.profiles.CidrDebugProfileBundle
import com.intellij.cidr.debugger.profiles.CidrDebugProfileInitService
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.debugProfilesEnabled
import com.intellij.clion.profiles.CLionProfile
import com.intellij.clion.profiles.CLionProfileGroup
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.NaturalComparator

class CidrDebugProfileGroup : CLionProfileGroup {
  override val id: String = CIDR_DEBUG_PROFILE_GROUP_ID
  override val name: String = CidrDebugProfileBundle.message("configurable.name")
  override val configurableId: String = "cidr.DebugProfilesConfigurable"

  override fun getProfiles(runConfiguration: RunConfiguration?, project: Project): List<CLionProfile> {
    val environment = findCppEnvironment(runConfiguration)
    // Sorts by name in natural order, so "gdb 2" precedes "gdb 10". It then drops profiles whose
    // type is hidden and wraps each remaining one with its warning and inline actions.
    return CidrDebugProfileManager.getInstance().getDebugProfiles(project)
      .sortedWith(compareBy(NaturalComparator.INSTANCE) { it.name })
      .filterNot { it.type.isHidden }
      .map { createCLionProfile(it, project, environment) }
  }

  override fun getSelectedProfile(project: Project): CLionProfile? {
    val profile = CidrDebugProfileManager.getInstance().getCurrentDebugProfile(project) ?: return null
    // If no run configuration is selected, findCppEnvironment gets null, and the warning is
    // computed without an environment.
    val configuration = RunManager.getInstance(project).selectedConfiguration?.configuration
    return createCLionProfile(profile, project, findCppEnvironment(configuration))
  }

  override fun setSelectedProfile(profileId: String, project: Project) {
    CidrDebugProfileManager.getInstance().setCurrentDebugProfile(project, profileId)
  }

  override fun isApplicable(runConfiguration: RunConfiguration?, project: Project): Boolean {
    // The group applies only when the registry flag is on, profile initialization has finished for
    // the project, and debug profiles are enabled for this configuration.
    return Registry.get("cidr.debugger.enableDebugProfiles").asBoolean() &&
           CidrDebugProfileInitService.getInstance(project).isFinished() &&
           debugProfilesEnabled(project, runConfiguration)
  }
}
