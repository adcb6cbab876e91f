/*
 * Runs a blocking task on the default dispatcher, wrapped so it can see a progress indicator.
 */
package com.intellij.database.dataSource.ui

import com.intellij.openapi.progress.coroutineToIndicator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showDialogTask(task: () -> Unit) {
  withContext(Dispatchers.Default) {
    coroutineToIndicator {
      task()
    }
  }
}
