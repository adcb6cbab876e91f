/*
 * Node color action group that stays visible and enabled only when the selection's ranks overlap
 * the ranks that color actions apply to.
 */
package com.intellij.database.explorer.actions

import com.intellij.database.util.common.intersects
import com.intellij.ide.actions.NonTrivialActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware

internal class DvManagesColorsGroup : NonTrivialActionGroup(), DumbAware {
  override fun update(e: AnActionEvent) {
    super.update(e)
    val presentation = e.presentation
    // If the base update already hid the group, the rank check is skipped.
    if (!presentation.isVisible) return

    val ranks = with(DvNodeColorActionHelper) { e.dataContext.selectionRanks }
    val inApplicableRow = ranks.intersects(DvNodeColorActionHelper.applicableRanks)
    presentation.setEnabledAndVisible(inApplicableRow)
  }
}
