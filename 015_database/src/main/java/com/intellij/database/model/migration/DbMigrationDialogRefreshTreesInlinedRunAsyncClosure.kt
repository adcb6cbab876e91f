/*
 * Runs the dialog's tree-model initialization under its progress indicator and settles the given
 * promise with the outcome.
 */
package com.intellij.database.model.migration

import com.intellij.openapi.progress.ProgressManager
import org.jetbrains.concurrency.AsyncPromise

class DbMigrationDialogRefreshTreesInlinedRunAsyncClosure(
  private val promise: AsyncPromise<Unit>,
  private val dialog: DbMigrationDialog
) : Runnable {
  override fun run() {
    val result = try {
      ProgressManager.getInstance().runProcess(Runnable { dialog.initializeTreeModel() },
                                               dialog.treesInitializationProgress)
    }
    catch (cause: Throwable) {
      promise.setError(cause)
      // Returning here keeps a failed run from also setting a result on the promise.
      return
    }
    promise.setResult(result)
  }
}
