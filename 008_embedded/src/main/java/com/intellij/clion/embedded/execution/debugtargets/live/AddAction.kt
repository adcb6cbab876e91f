/*
 * Opens the table's edit-variable popup, passing null, either at the mouse click or centred on the
 * table, and binds the dialog "new" shortcut to the table.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.project.DumbAwareAction
import java.awt.event.MouseEvent

internal class AddAction(private val table: LiveWatchesTreeTable)
  : DumbAwareAction({ EmbeddedBundle.message("livewatches.action.add.text") }, AllIcons.General.Add) {

  init {
    // The table is both the component whose focus enables the shortcut and the disposable that
    // removes it.
    registerCustomShortcutSet(CommonShortcuts.getNewForDialogs(), table, table)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
  override fun actionPerformed(e: AnActionEvent) {
    val popup = table.createEditVariablePopup(null) ?: return
    val mouseEvent = e.inputEvent as? MouseEvent
    // Only context-menu mouse clicks place the popup at the pointer; shortcut and toolbar use
    // centre it over the table.
    if (e.isFromContextMenu && mouseEvent != null) {
      popup.showInScreenCoordinates(table, mouseEvent.locationOnScreen)
    }
    else {
      popup.showInCenterOf(table)
    }
  }
}
