/*
 * Supplies the debug profiles settings page for a project, offered only while
 * CidrDebugProfileManager reports debug profiles as enabled.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.project.Project

class CidrDebugProfileConfigurableProvider(private val project: Project) : ConfigurableProvider() {
  override fun createConfigurable(): Configurable = CidrDebugProfilesConfigurable(project)

  override fun canCreateConfigurable(): Boolean = CidrDebugProfileManager.getInstance().isEnabled()
}
