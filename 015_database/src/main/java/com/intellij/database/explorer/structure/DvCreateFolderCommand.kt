/*
 * Creates an empty folder named folderName under parentFolder through the inherited service, and
 * supplies an undo step that deletes just that folder as a single empty folder.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.openapi.project.Project

/**
 * Command for creating ([doIt]) a new empty folder
 * and for removing the freshly created folder ([undoIt]).
 */
internal class DvCreateFolderCommand(
  project: Project,
  private val parentFolder: DvFolder,
  private val folderName: String
) : DvForestCommand(project) {

  override val displayName get() = "Create a folder \"$folderName\" in ${parentFolder.name}"
  override fun perform() {
    // The third argument is true here; the folder returned is the one the undo step built next
    // will delete.
    val createdFolder = service.createNewFolder(parentFolder, folderName, true)

    undoCommand = DvDeleteSingleEmptyFolder(this, createdFolder)
  }

  override fun makeUndoCommand(): DvForestCommand? = createdFolder?.let { DvDeleteSingleEmptyFolder(this, it) }

  private var createdFolder: DvNiceFolder? = null
}
