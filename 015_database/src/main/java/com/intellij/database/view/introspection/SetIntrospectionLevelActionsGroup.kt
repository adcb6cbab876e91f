package com.intellij.database.view.introspection

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

/**
 * Subgroup of actions that are available if an item belonging to multi-level enabled DBMS is selected.
 * @see [SetIntrospectionLevelAction]
 */
class SetIntrospectionLevelActionsGroup : DefaultActionGroup() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val sel = obtainIntrospectableSelection(e)
    val p = e.presentation
    // The group mirrors the actions: shown for any multi-level selection, enabled only when the
    // selection is prepared, hidden otherwise.
    when (sel) {
      is PreparedIntrospectableSelection -> p.setEnabledAndVisible(true)
      is DisabledIntrospectableSelection -> {
        p.isVisible = true
        p.isEnabled = false
      }
      else -> p.setEnabledAndVisible(false)
    }
  }
}
