/*
 * Decides where the explain popup group shows: in context menus it is always enabled and visible,
 * and elsewhere only while the registry flag database.console.show.explain.toolbar is on.
 * adjustPaidTier is then applied after that visibility has been set.
 */
package com.intellij.database.view

import com.intellij.database.util.adjustPaidTier
import com.intellij.ide.actions.SmartPopupActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.registry.Registry

class ExplainToolbarGroup : SmartPopupActionGroup(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    super.update(e)
    if (e.isFromContextMenu) {
      e.presentation.setEnabledAndVisible(true)
    } else {
      e.presentation.setEnabledAndVisible(Registry.`is`("database.console.show.explain.toolbar"))
    }
    e.adjustPaidTier()
  }

  override fun getChildrenCountThreshold(): Int {
    // Reads the same registry flag as update: with the flag on the threshold is 1, otherwise 2.
    return if (Registry.`is`("database.console.show.explain.toolbar")) 1 else 2
  }
}
