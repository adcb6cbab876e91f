package com.intellij.database.schemaEditor

import com.intellij.openapi.application.EDT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the reset of the editor state on the EDT while inside a model transaction
internal suspend fun DbModelTransactionManager.DbModelTransaction.resetFromTransaction(synchronizer: DbEditorSynchronizer, owner: ElementOwner) {
  // Callers may run on any dispatcher; this switch moves only the reset onto the EDT and suspends
  // until it finishes.
  withContext(Dispatchers.EDT) {
    resetFromEdt(synchronizer, owner)
  }
}
