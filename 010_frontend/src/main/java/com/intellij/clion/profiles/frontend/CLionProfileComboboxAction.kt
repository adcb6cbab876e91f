/*
 * Toolbar combo box for switching between the profiles of the applicable profile groups. Its
 * update runs on a background thread and shows one text segment per group, adding a warning icon
 * when a selected profile has a warning. Opening it builds an action list from the same service
 * groups, and the popup gets CLionProfilePopupRenderer for secondary text and icons.
 */
package com.intellij.clion.profiles.frontend

import com.intellij.clion.profiles.CLionProfileGroup
import com.intellij.clion.profiles.getProfiles
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.popup.list.ListPopupImpl
import javax.swing.JComponent

class CLionProfileComboboxAction : ComboBoxAction(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // When the registry flag is off, the combo box is hidden and nothing else is computed.
    if (!Registry.get("intellij.clion.profiles.enabled").asBoolean()) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    val project = e.project ?: return

    val groups = CLionProfilesFrontendService.getInstance(project).applicableGroups
    // With no applicable groups the combo box is hidden, though its text is still set.
    e.presentation.setEnabledAndVisible(groups.isNotEmpty())

    // For example, two groups with selected profiles Debug and Release give the text Debug |
    // Release.
    e.presentation.setText(groups.joinToString(separator = " | ") { group ->
      getSelectedProfileText(group, project)
    }, false)

    // Only the first warning found in group order is shown; a group with no selected profile is
    // skipped.
    val warning = groups.firstNotNullOfOrNull {
      it.getSelectedProfile(project)?.warning
    }
    when (warning) {
      null -> {
        e.presentation.setIcon(null)
        e.presentation.setDescription(null)
      }
      else -> {
        e.presentation.setIcon(AllIcons.General.Warning)
        e.presentation.setDescription(warning.description)
      }
    }
  }

  private fun getSelectedProfileText(group: CLionProfileGroup, project: Project): String {
    // Falls back to the group name when nothing is selected, and trims names over the limit in the
    // middle.
    val name = group.getSelectedProfile(project)?.name ?: group.name
    return StringUtil.trimMiddle(name, SWITCHER_TEXT_SEGMENT_MAX_LENGTH)
  }

  override fun createActionPopup(group: DefaultActionGroup, context: DataContext, disposeCallback: Runnable?): JBPopup {
    val popup = super.createActionPopup(group, context, disposeCallback)
    (popup as? ListPopupImpl)?.let {
      it.list.cellRenderer = CLionProfilePopupRenderer(it)
    }
    return popup
  }

  override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
    val actionGroup = DefaultActionGroup()
    // Without a project the popup is empty.
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return actionGroup
    val groups = CLionProfilesFrontendService.getInstance(project).applicableGroups
    for (group in groups) {
      // Each group gets a titled separator, one select action per profile, then a settings action
      // if it has a configurable id.
      actionGroup.add(Separator.create(group.name))
      actionGroup.addAll(group.getProfiles(project).map { SelectCLionProfileAction(it, group) })

      val configurableId = group.configurableId
      if (configurableId != null) {
        actionGroup.add(EditCLionProfileGroupSettingsAction(group.configurableLabel, configurableId))
      }
    }
    return actionGroup
  }
}
