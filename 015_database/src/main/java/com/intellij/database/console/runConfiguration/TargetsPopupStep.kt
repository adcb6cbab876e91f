/*
 * Popup step listing targets with their data source icon and name. When a target has a path, " / "
 * and the path's display name follow, so "prod" with path "public" shows "prod / public".
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationSettingsEditor.TargetItem
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep

import javax.swing.Icon

class TargetsPopupStep(
  items: List<TargetItem>,
  private val editor: DatabaseScriptRunConfigurationSettingsEditor,
  templateText: String?,
) : BaseListPopupStep<TargetItem>(templateText, items) {
  override fun getIconFor(value: TargetItem?): Icon? = value?.ds?.icon
  override fun getTextFor(value: TargetItem?): String = value?.ds?.name + (value?.path?.let { " / ${it.displayName}" } ?: "")

  override fun onChosen(selectedValue: TargetItem?, finalChoice: Boolean): PopupStep<*> {
    // Choosing runs as the final step: the popup closes and the single selected target is added to
    // the editor, while a null selection adds nothing.
    return doFinalStep { if (selectedValue != null) editor.addTargets(listOf(selectedValue)) }
  }
}
