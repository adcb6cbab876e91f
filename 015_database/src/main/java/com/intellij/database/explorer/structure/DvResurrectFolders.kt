/*
 * Command that brings back folders removed either by a single-folder delete or by a multi-folder
 * delete, with each constructor taking the folder set from its source command. perform passes the
 * whole set to the service's resurrectFolders in one call, and the command offers no undo of its
 * own.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.util.common.CollectionFun

class DvResurrectFolders : DvForestCommand {
  private val foldersToRecover: Collection<DvNiceFolder>
  private val wasDeletedWithWholeContent: Boolean

  constructor(originalCommand: DvDeleteSingleEmptyFolder, wasDeletedWithWholeContent: Boolean) : super(originalCommand) {
    // The single deleted folder is wrapped in a collection so that both constructors fill the same
    // field.
    this.foldersToRecover = CollectionFun.asSingleSet(originalCommand.deletingFolder)
    this.wasDeletedWithWholeContent = wasDeletedWithWholeContent
  }

  constructor(originalCommand: DvDeleteFolders, wasDeletedWithWholeContent: Boolean) : super(originalCommand) {
    this.foldersToRecover = originalCommand.deletingFolders
    this.wasDeletedWithWholeContent = wasDeletedWithWholeContent
  }

  override val displayName: String
    get() = "Recover ${foldersToRecover.size} folders: " + foldersToRecover.joinToString(", ", transform = DvNiceFolder::name)

  override fun perform() {
    service.resurrectFolders(foldersToRecover, true)
  }

  override fun makeUndoCommand(): DvForestCommand? {
    return null
  }
}
