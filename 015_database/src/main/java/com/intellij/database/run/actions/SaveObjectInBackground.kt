/*
 * Saves a grid cell's LOB value to a file under a background progress indicator. The cell value is
 * passed with a raw progress reporter to saveObjectInner, and a completion notification follows
 * when it returns units. On cancellation, the target file is deleted if it had not existed before,
 * and the cancellation is rethrown.
 */
package com.intellij.database.run.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.model.DasDataSource
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileWrapper
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.reportRawProgress

import java.util.concurrent.CancellationException

internal suspend fun SaveLobAsAction.saveObjectInBackground(
  project: Project,
  wrapper: VirtualFileWrapper,
  system: DasDataSource,
  column: GridColumn,
  row: GridRow,
  resultSetName: String
) {
  withBackgroundProgress(project, DatabaseBundle.message("progress.title.saving.lob.data")) {
    // This is read before saveObjectInner runs, because the save may create the file.
    val exists = wrapper.exists()
    reportRawProgress { reporter ->
      try {
        val units = saveObjectInner(system, column.getValue(row), wrapper, reporter, project)
        // A null result means nothing was saved, so no notification is shown.
        if (units != null) {
          endNotification(project, system, wrapper, resultSetName, units)
        }
      }
      catch (e: CancellationException) {
        // remove the file if it did not exist before saving started
        if (!exists) wrapper.file.delete()
        // Rethrowing lets the coroutine machinery see the cancellation instead of treating it as a
        // normal return.
        throw e
      }
    }
  }
}
