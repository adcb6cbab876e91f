/*
 * A toggle bound to the dialog's useXml flag, whose checked state is read straight from that flag;
 * each change adjusts the dialog's flags and rebuilds its document.
 */
package com.intellij.database.actions.diagnostic

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import java.util.function.Supplier
import javax.swing.Icon

class DumpModelUseXmlAction(
  private val dialog: DumpModelDialog,
  text: Supplier<String?>?,
  description: Supplier<String?>?,
  icon: Icon?,
) : ToggleAction(text, description, icon) {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    return dialog.useXml
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    dialog.useXml = state
    // Surrogates are forced on whether XML is switched on or off, so the surrogates toggle shows
    // selected afterwards.
    dialog.useSurrogates = true
    // The rebuild comes last, after both flags are set, so the new document reflects them.
    dialog.populateDocument()
  }
}
