/*
 * Pastes data sources through the database view's copy/paste provider, which either pastes or
 * shows an error.
 */
package com.intellij.database.view

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext

internal class DataSourcePasteAction : DataSourceClipboardAction() {
  override fun checkAbility(dataContext: DataContext, provider: DatabaseCopyPasteProvider): Boolean {
    // Uses the provider's paste check instead of the copy/cut check shared by the other two
    // actions.
    return provider.isDataSourcePasteEnabled(dataContext, true)
  }

  override fun actionPerformed(e: AnActionEvent) {
    e.getDatabaseCopyPasteProvider()!!.doPasteDataSourceOrShowError(e.dataContext)
  }
}
