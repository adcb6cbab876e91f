/*
 * Builds the right-click context menu for rows of the live watches tree table. `mouseClicked`
 * ignores anything but a right click on a row holding a `LiveWatchesItem`, then assembles add,
 * edit and remove actions, one format toggle per `LiveWatchesFormat` entry, and three copy actions
 * into a popup at the cursor. Each `SetFormatAction` is bound to the clicked item when the menu is
 * built, and applying a format also touches every row selected in the table's tree.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.codeInsight.hints.presentation.MouseButton
import com.intellij.codeInsight.hints.presentation.getMouseButton
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.KeepPopupOnPerform
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

class VariableMouseClick(private val table: LiveWatchesTreeTable) : MouseAdapter() {
  override fun mouseClicked(e: MouseEvent) {
    // Left and middle clicks are left to other listeners, so this adapter never consumes them.
    if (getMouseButton(e) != MouseButton.Right) return
    // A click on a row whose first-column value is not a `LiveWatchesItem` yields null here, and
    // no menu is shown.
    val clickedItem = findClickedItem(e) ?: return
    val group = DefaultActionGroup(
      AddAction(table),
      EditAction(table),
      RemoveAction(table)
    )
    group.addSeparator(EmbeddedBundle.message("livewatches.popup.separator.title"))
    // The popup gets one toggle per format entry, so adding a format to the enum adds a menu item
    // without touching this code.
    LiveWatchesFormat.entries.forEach {
      group.add(SetFormatAction(clickedItem, it))
    }
    group.addSeparator()
    group.add(CopyCellsAction(table))
    group.add(CopyTableToClipboardAction(table))
    group.add(CopySelectionToClipboardAction(table))
    // The popup has no title and an empty data context, so the actions work only through the table
    // and item they were constructed with; the final `true` keeps disabled actions visible.
    val popup = JBPopupFactory.getInstance().createActionGroupPopup(null, group, DataContext.EMPTY_CONTEXT, null, true)
    popup.showInScreenCoordinates(table, e.locationOnScreen)
  }

  /**
   * The row under the cursor is found, and the value in column 0 of that row is the candidate
   * item.
   */
  private fun findClickedItem(e: MouseEvent): LiveWatchesItem? {
    val row = table.rowAtPoint(e.point)
    return table.model.getValueAt(row, 0) as? LiveWatchesItem
  }

  /**
   * Toggle menu entry that shows and sets one display format, with the clicked item captured at
   * construction time.
   */
  private inner class SetFormatAction(
    private val variable: LiveWatchesItem,
    private val format: LiveWatchesFormat
  ) : DumbAwareToggleAction(EmbeddedBundle.messagePointer(format.titleKey)) {

    init {
      // Choosing a format closes the popup instead of leaving it open for further toggles.
      templatePresentation.setKeepPopupOnPerform(KeepPopupOnPerform.Never)
    }

    /**
     * The check mark reflects only the clicked item, while setSelected applies the format to the
     * clicked item and every selected row.
     */
    override fun isSelected(e: AnActionEvent): Boolean {
      return variable.format == format
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      // Unchecking the current format is a no-op, so an item always keeps some format and the
      // toggles act like radio buttons.
      if (!state) return

      variable.format = format
      // `selectionPaths` can be null when nothing is selected, and `orEmpty` turns that into an
      // empty loop; the clicked item was already updated above, whether or not it is selected.
      for (path in table.tree.selectionPaths.orEmpty()) {
        // Selected nodes that are not `LiveWatchesItem` are skipped.
        val item = path.lastPathComponent as? LiveWatchesItem ?: continue
        item.format = format
      }
      // The repaint shows the new formats, and then `storeState` is called on the table once,
      // after all items are updated.
      table.repaint()
      table.storeState()
    }

    /**
     * `update` and `isSelected` run on a background thread, which is fine because they only read
     * the item's format.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }
}
