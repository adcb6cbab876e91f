package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.explorer.forest.ShiftDirection
import com.intellij.database.explorer.forest.DvArm
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.view.DataSourceNode

/** Changes the folders of the explorer and the data sources in them. */
interface DvForestActionService {
  /** The folders and data sources a delete took away, so that an undo can bring them back. */
  data class DeletingForestNodes(val deletedFolders: List<DvNiceFolder>, val deletedDataSources: List<DataSourceNode>)

  fun createNewFolder(parent: DvFolder?, name: String, focus: Boolean): DvNiceFolder
  fun deleteFolders(foldersToDelete: Collection<DvNiceFolder>, withAllSubfoldersAndDataSources: Boolean, focus: Boolean)
  fun resurrectFolders(foldersToResurrect: Collection<DvNiceFolder>, focus: Boolean)
  fun moveForestNodes(nodesToMove: Collection<BasicNode>, targetFolder: DvFolder, desiredPositions: Map<DvArm, Int> = emptyMap())
  fun canShiftFolders(foldersToShift: Collection<DvNiceFolder>, direction: ShiftDirection): Boolean
  fun canShiftDataSources(dsToShift: Collection<DataSourceNode>, direction: ShiftDirection): Boolean
  fun shiftFolders(foldersToShift: Collection<DvNiceFolder>, direction: ShiftDirection)
  fun shiftDataSources(dsToShift: Collection<DataSourceNode>, direction: ShiftDirection)
  fun renameFolder(folder: DvNiceFolder, newName: String, focus: Boolean)
  fun deleteDataSources(dataSourcesToDelete: Collection<DataSourceNode>)
  fun restoreDeletedDataSources(dataSourcesToRestore: Collection<DataSourceNode>)
  fun deleteForestNodes(forestNodesToDelete: DeletingForestNodes)
  fun resurrectDeletedForestNodes(forestNodesToResurrect: DeletingForestNodes)
}
