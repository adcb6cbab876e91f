/*
 * A refactoring handler for the import dialog that reports errors to the owning panel as a
 * notification showing the handler's summary.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.SearchPath
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.openapi.project.Project

/**
 * The project is unwrapped with !!, so passing a null project throws NullPointerException at
 * construction.
 */
class DbImportDialogPanelRunScriptHandler(dataSource: LocalDataSource, searchPath: SearchPath, private val owner: DbImportDialogPanel, project: Project?) : DatabaseRefactoringHandler(project!!, dataSource, searchPath) {
  override suspend fun runSync(nonModalSync: Boolean) {

  }

  override fun showError(project: Project, handler: ErrorHandler) {
    owner.showErrorNotification(handler.summary)
  }
}
