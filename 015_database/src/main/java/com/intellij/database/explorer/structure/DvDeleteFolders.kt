/*
 * Deletes the given folders through the inherited service in one step, passing true for both flags
 * of deleteFolders, and undoes it with DvResurrectFolders given true.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.openapi.project.Project

/**
 * Command for deleting folders ([doIt]) and for undoing it ([undoIt]).
 */
class DvDeleteFolders(project: Project, foldersToDelete: Collection<DvNiceFolder>)
  : DvForestCommand(project) {
  override val displayName get() = "Delete ${deletingFolders.size} folders: " + deletingFolders.joinToString(", ") { it.name }

  override fun perform() {
    service.deleteFolders(deletingFolders, true, true)
  }

  override fun makeUndoCommand(): DvForestCommand = DvResurrectFolders(this, true)

  /**
   * Kept as passed, not copied, so duplicates stay.
   */
  internal val deletingFolders = foldersToDelete
}
