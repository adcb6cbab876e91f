/*
 * Opens the IDE settings dialog on the debug profiles page with a requested profile selection.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.util.asSafely

internal val CidrDebugProfileSettings.nameOrEmpty: String get() = name ?: ""

fun showDebugProfileSettings(project: Project, selection: CidrDebugProfileSelection = CidrDebugProfileSelection.CurrentProfile) {
  (CidrDebugProfileSelectionRequest.getInstance(project)).selection = selection
  // Opens the first configurable whose id starts with this prefix; configurables without an id
  // never match.
  ShowSettingsUtil.getInstance().showSettingsDialog(project, { it.asSafely<ConfigurableWithId>()?.id?.startsWith("cidr.DebugProfilesConfigurable") ?: false }, null)
}
