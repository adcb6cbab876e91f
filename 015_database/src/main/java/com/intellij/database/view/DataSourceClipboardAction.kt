/*
 * Shared base for data source clipboard actions. update shows an action only in the database view
 * popup, and only when the project's database view has a copy/paste provider. The subclass's
 * checkAbility then decides; updates run off the UI thread.
 */
package com.intellij.database.view

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.DumbAwareAction

internal sealed class DataSourceClipboardAction : DumbAwareAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT
  override fun update(e: AnActionEvent) {
    if (e.place != "DatabaseViewPopup") {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    val p = e.getDatabaseCopyPasteProvider() ?: run {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    e.presentation.setEnabledAndVisible(checkAbility(e.dataContext, p))
  }

  /**
   * Called only after the place and provider checks have passed.
   */
  abstract fun checkAbility(dataContext: DataContext, provider: DatabaseCopyPasteProvider): Boolean
}
