/*
 * Runnable wrapper so tree model initialization can run under a progress indicator.
 */
package com.intellij.database.model.migration

internal class InitializeTreeModelTask(private val dialog: DbMigrationDialog) : Runnable {
  override fun run() {
    dialog.initializeTreeModel()
  }
}
