/*
 * Deletes one folder through the inherited service, passing false as the first flag of
 * deleteFolders where DvDeleteFolders passes true, and undoes it with DvResurrectFolders given
 * false.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.openapi.project.Project

/**
 * Command for deleting a single empty folder ([doIt]) and for undoing it ([undoIt]).
 */
class DvDeleteSingleEmptyFolder
  : DvForestCommand {

  override val displayName get() = "Delete the folder \"${deletingFolder.name}\""

  override fun perform() {
    service.deleteFolders(setOf(deletingFolder), false, true)
  }

  override fun makeUndoCommand(): DvForestCommand = DvResurrectFolders(this, false)

  constructor(project: Project, folderToDelete: DvNiceFolder) : super(project) {
    deletingFolder = folderToDelete
  }

  // Builds the command from an existing one, as DvCreateFolderCommand does for its undo step.
  constructor(originalCommand: DvForestCommand, folderToDelete: DvNiceFolder) : super(originalCommand) {
    deletingFolder = folderToDelete
  }

  internal val deletingFolder: DvNiceFolder
}
