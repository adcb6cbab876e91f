/*
 * Runs the dialog's OK action as a suspending extension, with the inProgress flag guarding against
 * re-entry. It waits for the import panel and then, inside a modal progress, publishes
 * importStarted for each importer and launches the import. After that it switches to the EDT to
 * publish closed and close the dialog with the OK code. Cancellations are dropped silently, while
 * other failures are logged as warnings and leave the dialog open.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.util.AsyncUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.ide.progress.withModalProgress
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DbImportDialog.runOkAction() {
  // A repeated OK while an import is starting returns at once; the finally block clears the flag
  // even when awaitPanel or the modal progress throws.
  if (inProgress) return
  inProgress = true

  try {
    // wait until the panel is ready before the modal progress is shown
    awaitPanel()
    withModalProgress(editorDialogUi.editorController.project, title) {
      coroutineContext.contextModality()?.let { modality ->
        @Suppress("DEPRECATION")
        LaterInvocator.markTransparent(modality)
      }

      try {
        val importPanel = awaitPanel()
        importPanel.performOperations { runner ->
          val listener = ApplicationManager.getApplication().messageBus.syncPublisher(DbImportDialog.TOPIC)
          for (importer in runner.importers) listener.importStarted(project, this@runOkAction, importer.importInfo)
          // An empty importer list becomes a cancellation, which the catch below drops without
          // logging, so the dialog is not closed.
          if (runner.importers.isEmpty()) throw CancellationException("Nothing to import")
          launchImport(runner)
          true
        }
        // Publishing closed and closing the dialog happen on the EDT, only after performOperations
        // has returned normally.
        withContext(Dispatchers.EDT) {
          ApplicationManager.getApplication().messageBus.syncPublisher(DbImportDialog.TOPIC).closed(project, this@runOkAction, true)
          close(DialogWrapper.OK_EXIT_CODE)
        }
      }
      catch (t: Throwable) {
        if (!AsyncUtil.isCancellation(t)) {
          DbImportDialog.LOG.warn(AsyncUtil.unwrap(t))
        }
      }
    }
  }
  finally {
    inProgress = false
  }
}
