/*
 * Recovers the folders and data sources recorded by a delete command by handing that command's
 * node set back to the service, and names the recovery with counted phrases.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.structure.DvForestActionService.DeletingForestNodes

/**
 * Recovering deleted folders and data sources
 */
class DvResurrectForestNodes(originalCommand: DvDeleteForestNodes) : DvForestCommand(originalCommand) {
  internal val forestNodesToResurrect: DeletingForestNodes = originalCommand.forestNodesToDelete

  override val displayName: String
    get() {
      // Example: 2 folders and 1 data source give "Recover 2 folders and 1 data source"; with
      // neither, the text is just "Recover ".
      val builder = StringBuilder()
      val nFolders = forestNodesToResurrect.deletedFolders.size
      val nDataSources = forestNodesToResurrect.deletedDataSources.size

      builder.append("Recover ")
      if (nFolders > 0) {
        builder.append(nFolders).append(if (nFolders == 1) " folder" else " folders")
      }
      if (nFolders > 0 && nDataSources > 0) {
        builder.append(" and ")
      }
      if (nDataSources > 0) {
        builder.append(nDataSources).append(if (nDataSources == 1) " data source" else " data sources")
      }

      return builder.toString()
    }

  override fun perform() {
    service.resurrectDeletedForestNodes(forestNodesToResurrect)
  }

  /**
   * Undo reuses originalCommand rather than building a new command.
   */
  override fun makeUndoCommand(): DvForestCommand? {
    return originalCommand
  }
}
