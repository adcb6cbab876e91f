/*
 * Copies data sources from the action's data context through the database view's copy/paste
 * provider.
 */
package com.intellij.database.view

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext

internal class DataSourceCopyAction : DataSourceClipboardAction() {
  override fun checkAbility(dataContext: DataContext, provider: DatabaseCopyPasteProvider): Boolean {
    return provider.isDataSourceCopyAndCutEnabled(dataContext)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The !! relies on update having hidden the action when there is no provider.
    e.getDatabaseCopyPasteProvider()!!.performCopy(e.dataContext)
  }
}
