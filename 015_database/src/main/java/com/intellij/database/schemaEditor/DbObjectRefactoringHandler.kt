/*
 * Lets an editor panel follow the refactorings it triggers, on top of the base database
 * refactoring handling.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.SyncQueue
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.SearchPath
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.openapi.project.Project

/**
 * Reports errors to the owner panel and runs its post-introspection hook after every sync.
 */
class DbObjectRefactoringHandler(localSource: LocalDataSource,
                                 private val myOwner: DbObjectEditorDialogPanelBase,
                                 project: Project,
                                 searchPath: SearchPath?) : DatabaseRefactoringHandler(project, localSource, searchPath) {

  override fun showError(project: Project, handler: ErrorHandler) {
    // The base handler shows the error first; the panel then receives only the summary text.
    super.showError(project, handler)
    myOwner.showError(handler.summary)
  }

  override suspend fun runSync(): SyncQueue.SyncResult? {
    try {
      return super.runSync()
    }
    finally {
      // Because the hook runs in finally, it also runs when the sync throws or is cancelled,
      // before the exception propagates. A null result is returned unchanged.
      myOwner.postIntrospectionHook()
    }
  }
}
