/*
 * Builds the color submenu by turning each item from ColorSelectionItems into a
 * DvNodeSetColorAction, keeping their order, and placing a separator right after the auto item.
 */
package com.intellij.database.explorer.actions

import com.intellij.database.explorer.ColorSelectionAutoItem
import com.intellij.database.explorer.ColorSelectionItems
import com.intellij.ide.actions.NonTrivialActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAware

class DvSetColorItemGroup : NonTrivialActionGroup(), DumbAware {
  /**
   * Creates a fresh array of actions on every call, and the event argument is not read.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    val setColorActions = ColorSelectionItems.allSelectionItems
    // the "auto" item is followed by a separator
    return setColorActions.flatMap {
      if (it is ColorSelectionAutoItem) {
        listOf(
          DvNodeSetColorAction(it),
          Separator.create()
        )
      }
      else {
        listOf(DvNodeSetColorAction(it))
      }
    }.toTypedArray()
  }
}
