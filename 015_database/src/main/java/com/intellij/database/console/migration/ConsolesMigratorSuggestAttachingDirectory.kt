/*
 * Asks the user on the EDT whether to attach a directory to the project. Only a Yes answer
 * attaches it, inside a write action. Both answers are logged at debug level.
 */
package com.intellij.database.console.migration

import com.intellij.database.DatabaseBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.showYesNoDialog
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ConsolesMigrator.suggestAttachingDirectoryAsync(directory: VirtualFile, project: Project) {
  withContext(Dispatchers.EDT) {
    val title = DatabaseBundle.message("query.files.attach.directory.title")
    val text = DatabaseBundle.message("query.files.attach.directory.text", directory.path)
    // The dialog returns true only when the user picks Yes.
    if (showYesNoDialog(title, text, project)) {
      LOG.debug("User accepted to attach directory '$directory' to project '${project.name}'")
      // edtWriteAction runs the block on the EDT while holding the write lock.
      edtWriteAction {
        attachDirectory(project, directory)
      }
    } else LOG.debug("User didn't accept to attach directory '$directory' to project '${project.name}'")
  }
}
