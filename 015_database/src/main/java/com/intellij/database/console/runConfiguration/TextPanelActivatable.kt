/*
 * When shown, gives the text panel the files panel's preferred size so both panels match.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.util.ui.update.Activatable

class TextPanelActivatable(private val editor: DatabaseScriptRunConfigurationSettingsEditor) : Activatable {
  override fun showNotify() {
    editor.textPanel.preferredSize = editor.filesPanel.preferredSize
  }
}
