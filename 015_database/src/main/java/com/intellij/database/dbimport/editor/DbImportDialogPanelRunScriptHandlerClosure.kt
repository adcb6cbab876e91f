/*
 * Adapts the refactoring handler to the import dialog by skipping synchronization after the script
 * runs and reporting errors through the dialog panel.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.SearchPath
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.openapi.project.Project

/**
 * Project must not be null: the !! makes construction throw NullPointerException otherwise.
 */
class DbImportDialogPanelRunScriptHandlerClosure(
  dataSource: LocalDataSource,
  searchPath: SearchPath?,
  private val outer: DbImportDialogPanel,
  project: Project?,
) : DatabaseRefactoringHandler(project!!, dataSource, searchPath) {
  // Nothing has to be synchronized after the script has run
  override suspend fun runSync(nonModalSync: Boolean) {
  }

  /**
   * Ignores the passed project and shows only the handler's summary text.
   */
  override fun showError(project: Project, handler: ErrorHandler) {
    outer.showErrorNotification(handler.summary)
  }
}
