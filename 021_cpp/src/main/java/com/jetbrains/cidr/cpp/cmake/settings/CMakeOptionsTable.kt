/*
 * Provides the table of CMake variables for editing, plus two actions whose enablement and effect
 * follow the selected row. Both actions write through setValueAt in VALUE_COLUMN: remove stores
 * null, and revert stores the row's original options value. Each action's update decides
 * enablement from the row's current and original option values. A new action object is built every
 * time its property is read, so each call to getExtraActions returns new instances.
 */
package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.ui.CommonActionsPanel
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ListTableModel
import com.jetbrains.cidr.cpp.CMakeBundle

import java.awt.KeyboardFocusManager

class CMakeOptionsTable(model: ListTableModel<TableCMakeVariable>) : TableView<TableCMakeVariable>(model) {
  init {
    setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null)
    setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null)
    tableHeader.reorderingAllowed = false
    visibleRowCount = 10

    TableSpeedSearch.installOn(this)
  }

  private val revertAction: AnAction
    get() = object : DumbAwareAction(
      CMakeBundle.message("cmake.options.table.button.revert"),
      null,
      AllIcons.Actions.Rollback
    ) {
      override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        // Revert is disabled when there is no override but the original value contains a macro.
        // Otherwise it is enabled only when a current value exists and differs from the original
        // value, or from the variable's own value if there is no original. Example: current "ON",
        // original null and variable value "OFF" gives enabled.
        if (selectedObject?.currentOptionsValue == null &&
            (selectedObject?.originalOptionsValue?.containsMacro ?: false)
        ) {
          presentation.isEnabled = false
        }
        else {
          presentation.isEnabled = selectedObject?.currentOptionsValue != null && selectedObject?.currentOptionsValue !=
                                   (selectedObject?.originalOptionsValue ?: selectedObject?.variable?.value)
        }
      }

      override fun actionPerformed(e: AnActionEvent) {
        val finalItem = selectedObject
        if (finalItem != null) {
          // The original value written back may be null, which is the same value the remove action
          // writes.
          setValueAt(finalItem.originalOptionsValue, selectedRow, VALUE_COLUMN)
        }
      }

      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      init {
        setShortcutSet(KeymapUtil.getActiveKeymapShortcuts(IdeActions.ACTION_UNDO))
      }
    }

  private val removeAction: AnAction
    get() = object : DumbAwareAction(
      CMakeBundle.message("cmake.options.table.button.remove.from.cmake.options"),
      null, AllIcons.Actions.PopFrame
    ) {
      override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        presentation.isEnabled = selectedObject?.currentOptionsValue != null
      }

      override fun actionPerformed(e: AnActionEvent) {
        setValueAt(null, selectedRow, VALUE_COLUMN)
      }

      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      init {
        setShortcutSet(CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.REMOVE))
      }
    }


  fun getExtraActions(): Array<AnAction> = arrayOf(removeAction, revertAction)

  companion object {
    const val VALUE_COLUMN: Int = 1
  }
}
