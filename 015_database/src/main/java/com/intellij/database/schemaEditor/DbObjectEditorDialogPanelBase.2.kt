package com.intellij.database.schemaEditor

import com.intellij.database.view.DatabaseRefactoringHandler

/**
 * Suspend wrapper; null from runStatements is passed through unchanged.
 */
suspend fun DatabaseRefactoringHandler.runStatementsAsync(nonModalSync: Boolean): Boolean? {
  return runStatements(nonModalSync)
}
