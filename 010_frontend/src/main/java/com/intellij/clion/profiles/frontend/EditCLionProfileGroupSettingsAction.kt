/*
 * Defines an action that opens the Settings dialog on the configurable tied to a profile group,
 * with the given label shown in its text.
 */
package com.intellij.clion.profiles.frontend

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.ShowSettingsUtil

class EditCLionProfileGroupSettingsAction(
  configurableLabel: String,
  private val configurableId: String,
) : AnAction() {
  init {
    templatePresentation.text = CLionProfilesBundle.message("action.edit.settings.text", configurableLabel)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Selects a configurable by id prefix, and one whose id is null never matches.
    ShowSettingsUtil.getInstance().showSettingsDialog(project,
      /* toSelect = */ { it is ConfigurableWithId && it.id?.startsWith(configurableId) == true },
      /* additionalConfiguration = */ null,
    )
  }
}
