package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane

/**
 * The debug profiles settings page: the profiles of the project and of the application, with the one asked for by
 * the last [showDebugProfileSettings] selected.
 */
class CidrDebugProfilesConfigurable(private val project: Project) : ConfigurableWithId {
  override fun getId(): String = "cidr.DebugProfilesConfigurable"

  override fun getDisplayName(): String = CidrDebugProfileBundle.message("configurable.name")

  override fun createComponent(): JComponent {
    val profiles = CidrDebugProfileManager.getInstance().getDebugProfiles(project)
    val list = JList(profiles.map { it.name }.toTypedArray())
    val selectedId = selectedProfileId()
    list.selectedIndex = profiles.indexOfFirst { it.id == selectedId }
    return JScrollPane(list)
  }

  private fun selectedProfileId(): String? = when (val selection = CidrDebugProfileSelectionRequest.getInstance(project).selection) {
    CidrDebugProfileSelection.CurrentProfile -> CidrDebugProfileManager.getInstance().getCurrentDebugProfile(project)?.id
    CidrDebugProfileSelection.NewProfile -> null
    is CidrDebugProfileSelection.Profile -> selection.profileId
  }
}
