package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.panel
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane

/**
 * The debug profiles settings page: the profiles of the project and of the application, with the one asked for by
 * the last [showDebugProfileSettings] selected and its settings panel (its type's [CidrDebugProfileType.buildSettingsUi]).
 */
class CidrDebugProfilesConfigurable(private val project: Project) : ConfigurableWithId {
  private var disposable = Disposer.newDisposable()
  override fun getId(): String = "cidr.DebugProfilesConfigurable"

  override fun getDisplayName(): String = CidrDebugProfileBundle.message("configurable.name")

  override fun createComponent(): JComponent {
    disposable = Disposer.newDisposable()
    val profiles = CidrDebugProfileManager.getInstance().getDebugProfiles(project)
    val list = JList(profiles.map { it.name }.toTypedArray())
    val selectedId = selectedProfileId()
    list.selectedIndex = profiles.indexOfFirst { it.id == selectedId }
    val page = JPanel(BorderLayout())
    page.add(JScrollPane(list), BorderLayout.WEST)
    profiles.getOrNull(list.selectedIndex)?.let { page.add(settingsPanel(it), BorderLayout.CENTER) }
    return page
  }

  @Suppress("UNCHECKED_CAST")
  private fun settingsPanel(profile: CidrDebugProfile<*>): DialogPanel = panel {
    (profile.type as CidrDebugProfileType<BaseState>).buildSettingsUi(project, profile.state, this, disposable, ArrayList())
  }

  override fun disposeUIResources() = Disposer.dispose(disposable)

  private fun selectedProfileId(): String? = when (val selection = CidrDebugProfileSelectionRequest.getInstance(project).selection) {
    CidrDebugProfileSelection.CurrentProfile -> CidrDebugProfileManager.getInstance().getCurrentDebugProfile(project)?.id
    CidrDebugProfileSelection.NewProfile -> null
    is CidrDebugProfileSelection.Profile -> selection.profileId
  }
}
