/*
 * Runs tree model initialization under the dialog's progress indicator, then settles the promise:
 * an error if anything is thrown, otherwise a Unit result.
 */
package com.intellij.database.model.migration

import com.intellij.openapi.progress.ProgressManager
import org.jetbrains.concurrency.AsyncPromise

internal class TreesInitializationTask(
  private val promise: AsyncPromise<Unit>,
  private val dialog: DbMigrationDialog
) : Runnable {
  override fun run() {
    try {
      ProgressManager.getInstance().runProcess(InitializeTreeModelTask(dialog), dialog.treesInitializationProgress)
    }
    catch (e: Throwable) {
      promise.setError(e)
      return
    }
    promise.setResult(Unit)
  }
}
