/*
 * A toggle bound to the dialog's useSurrogates flag; each change also turns XML output off and
 * rebuilds the document.
 */
package com.intellij.database.actions.diagnostic

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import java.util.function.Supplier
import javax.swing.Icon

class DumpModelWithSurrogatesAction(
  private val dialog: DumpModelDialog,
  text: Supplier<String?>?,
  description: Supplier<String?>?,
  icon: Icon?,
) : ToggleAction(text, description, icon) {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    return dialog.useSurrogates
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    dialog.useSurrogates = state
    // Any change, on or off, clears useXml, so the XML toggle shows unselected afterwards, whereas
    // the XML toggle forces surrogates on.
    dialog.useXml = false
    // The rebuild runs only after both flags are updated.
    dialog.populateDocument()
  }
}
