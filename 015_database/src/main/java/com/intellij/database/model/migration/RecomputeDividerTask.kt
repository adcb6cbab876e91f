/*
 * Recomputes the migration tree's divider mapping and counters, then settles the promise with a
 * result, or with any thrown error instead.
 */
package com.intellij.database.model.migration

import org.jetbrains.concurrency.AsyncPromise

internal class RecomputeDividerTask(
  private val promise: AsyncPromise<Unit>,
  private val dialog: DbMigrationDialog
) : Runnable {
  override fun run() {
    try {
        dialog.migrationTree.recomputeDividerMappingAndCounters()
    }
    catch (e: Throwable) {
      promise.setError(e)
      return
    }
    promise.setResult(Unit)
  }
}
