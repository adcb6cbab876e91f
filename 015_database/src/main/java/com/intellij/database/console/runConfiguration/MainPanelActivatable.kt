/*
 * When the settings panel is shown, grows the enclosing window's height to its preferred height.
 * The window's width is kept, and its height never shrinks.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.openapi.ui.DialogWrapperDialog
import com.intellij.ui.ComponentUtil
import com.intellij.util.ui.update.Activatable

import java.awt.Dimension
import kotlin.math.max

class MainPanelActivatable(private val editor: DatabaseScriptRunConfigurationSettingsEditor) : Activatable {
  override fun showNotify() {
    val window = ComponentUtil.getWindow(editor.mainPanel)
    val dialog = window as? DialogWrapperDialog
    val initSize = dialog?.dialogWrapper?.initialSize
    // only dialogs with an initial size get their height grown to the preferred one
    if (window != null && initSize != null) {
      val size = window.size
      // For example, a 600x300 window with preferred height 420 becomes 600x420; with preferred
      // height 250 it stays 600x300.
      window.size = Dimension(size.width, max(size.height, window.preferredSize.height))
    }
  }
}
