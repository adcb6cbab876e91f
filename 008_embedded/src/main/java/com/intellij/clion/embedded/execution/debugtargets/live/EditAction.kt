/*
 * Opens an editor popup for the selected live watch variable, either from the action itself or by
 * pressing F2 in the table. The action is enabled only for an editable LiveWatchesVariable. A
 * mouse-triggered popup is placed from the event's data context, and a keyboard-triggered one is
 * placed just under the selected row's name cell.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.ui.awt.RelativePoint
import java.awt.Point
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import javax.swing.KeyStroke

internal class EditAction(private val table: LiveWatchesTreeTable) :
  DumbAwareAction({ EmbeddedBundle.message("livewatches.action.edit.text") }, AllIcons.Actions.Edit) {
  init {
    // The table is both the shortcut's component and its parent disposable, so F2 works only with
    // focus in the table and is unregistered along with it.
    registerCustomShortcutSet(CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0)), table, table)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val selectionPath = table.tree.selectionPath
    val variable = selectionPath?.lastPathComponent as? LiveWatchesVariable
    // No selection, or a selected node that is not a LiveWatchesVariable, leaves the action
    // disabled.
    presentation.isEnabled = variable?.isEditable ?: false
  }

  override fun actionPerformed(e: AnActionEvent) {
    val selectionPath = table.tree.selectionPath
    val variable = selectionPath?.lastPathComponent as? LiveWatchesVariable ?: return
    val inputEvent = e.inputEvent
    // If the table returns no popup, the action does nothing.
    val popup = table.createEditVariablePopup(variable) ?: return

    when (inputEvent) {
      is MouseEvent -> {
        // For mouse clicks, the platform picks the position from the data context.
        popup.showInBestPositionFor(e.dataContext)
      }
      else -> {
        // Show the popup right below the name cell of the selected row
        val cellRect = table.getCellRect(
          table.selectedRow,
          table.columnModel.getColumnIndex("livewatches.column.name.watch"),
          false)
        // This is the bottom-left corner of the cell: a cell at x 0, y 40 with height 20 gives the
        // point (0, 60) relative to the table.
        val p = RelativePoint(table, Point(cellRect.x, cellRect.y + cellRect.height))
        popup.show(p)
      }
    }
  }
}
