/*
 * Offers the named debug target settings page only while CidrDebugProfileManager reports isEnabled
 * as false. Otherwise createConfigurable returns null.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.project.Project

class DebugTargetConfigurableProvider(val project: Project) : ConfigurableProvider() {
  override fun createConfigurable(): Configurable? {
    return if (canCreateConfigurable()) NamedDebugTargetConfigurable(project) else null
  }

  override fun canCreateConfigurable(): Boolean {
    return !CidrDebugProfileManager.getInstance().isEnabled()
  }
}
