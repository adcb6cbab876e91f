/*
 * Implements the forest action service for a project's database view: it creates, renames,
 * deletes, restores, moves and shifts folders and data-source references in the project's shared
 * DvForest. Most mutations run inside the forest's modifyTree block and then call
 * notifyThatTheTreeWasChanged, which tells the tree structure service that folders changed and
 * asks the database view to refresh and select nodes. A folder does not store its path, so
 * relocating or renaming a folder is followed by rewriting the groupName of each data source
 * beneath it. Shift operations need the selected siblings to share one parent and to occupy
 * contiguous positions, which positionsAreHuggerMugger checks.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.dataSource.AbstractDataSource
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.explorer.forest.DvArm
import com.intellij.database.explorer.forest.DvBushRef
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvForest
import com.intellij.database.explorer.forest.DvForestRootFolder
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.explorer.forest.ShiftDirection
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.vfs.DbVFSUtils
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseViewService
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

internal class DvForestActionServiceImpl(val project: Project) : DvForestActionService {
  /**
   * Services and the forest are looked up from the project on each call rather than cached in
   * fields.
   */
  private fun getForestService(): DvForestService = project.service<DvForestService>()
  private fun getStructureService(): DvTreeStructureService = project.service<DvTreeStructureService>()
  private fun getForest(): DvForest<DataSourceNode> = getForestService().forest

  override fun createNewFolder(parent: DvFolder?, name: String, focus: Boolean): DvNiceFolder {
    val theParent = parent ?: getForest().root
    // '/' is the folder path separator (restoreDeletedDataSources splits groupName on it), so it
    // is replaced by a space; for example " a/b " becomes "a b", and a blank name falls back to
    // "New Folder".
    val newFolderName = name.replace('/', ' ').trim().ifEmpty { "New Folder" }
    val newFolder = getForest().modifyTree {
      theParent.createNewInnerFolder(newFolderName)
    }
    // The newly created folder is passed as the node to select.
    notifyThatTheTreeWasChanged(focus, setOf(newFolder))
    return newFolder
  }

  override fun deleteFolders(foldersToDelete: Collection<DvNiceFolder>, withAllSubfoldersAndDataSources: Boolean, focus: Boolean) {
    // The folders are ordered with a comparator before both the nested-data-source check and the
    // exclusion loop below.
    val sortedFolders = foldersToDelete.sortedWith(DvForestActionServiceImplDeleteFoldersInlinedSortedByClosure()).toList()
    // Check that no data sources will be lost along with folders.
    val nestedDataSources = sortedFolders.flatMap {
      // Each folder's subtree is walked breadth-first, and the bushes of all bush references found
      // are collected; references whose bush is null are dropped by mapNotNull.
      getForest().internalTree.traverseBreadthFirst(it).asSequence().filterIsInstance<DvBushRef<DataSourceNode>>().mapNotNull { it.bush }
    }
    if (nestedDataSources.isNotEmpty()) {
      // The exception is thrown before modifyTree runs, so the forest is left unchanged when any
      // selected folder still holds a data source.
      throw UnsupportedOperationException("Cannot delete a folder that contains data sources. Found nested data sources: " + nestedDataSources.joinToString { it.name })
    }
    getForestService().forest.modifyTree {
      // The sorted list is processed from its end, the reverse of the order resurrectFolders uses.
      sortedFolders.asReversed().forEach { f ->
        val p = f.parent
        p.excludeFolder(f, withAllSubfoldersAndDataSources)
      }
    }
    // An empty selection is passed because the deleted folders are no longer in the tree.
    notifyThatTheTreeWasChanged(focus, emptySet())
  }

  override fun resurrectFolders(foldersToResurrect: Collection<DvNiceFolder>, focus: Boolean) {
    val sortedFolders = foldersToResurrect.sortedWith(DvForestActionServiceImplResurrectFoldersInlinedSortedByClosure()).toList()
    getForestService().forest.modifyTree {
      // The folders are resurrected in sorted order, each through its own parent.
      sortedFolders.forEach { f ->
        val p = f.parent
        p.resurrectFolder(f, true)
      }
    }
    // The resurrected folders become the new selection.
    notifyThatTheTreeWasChanged(focus, sortedFolders)
  }

  override fun moveForestNodes(nodesToMove: Collection<BasicNode>, targetFolder: DvFolder, desiredPositions: Map<DvArm, Int>) {
    val movingFolders = nodesToMove.asSequence().filterIsInstance<DvNiceFolder>().toSet()
    // If the target is one of the moving folders or lies inside one, the whole move is dropped,
    // with no change and no notification.
    if (movingFolders.isNotEmpty() && checkForLoops(targetFolder, movingFolders)) {
      return
    }
    getForest().modifyTree {
      for (node in nodesToMove) {
        // Nodes without an entry in desiredPositions are passed -1.
        val desiredPosition = desiredPositions[node] ?: -1
        // Nodes of any other type are skipped, but they are still passed on to the notification
        // below.
        when (node) {
          is DvNiceFolder -> moveFolder(targetFolder, node, desiredPosition)
          is DvBushRef<*> -> moveBushRef(targetFolder, node as DvBushRef<DataSourceNode>, desiredPosition)
          is DataSourceNode -> moveDataSource(targetFolder, node, desiredPosition)
          else -> Unit
        }
      }
    }
    notifyThatTheTreeWasChanged(true, nodesToMove)
  }

  private fun moveFolder(targetFolder: DvFolder, folderToMove: DvNiceFolder, desiredPosition: Int) {
    val oldParent = folderToMove.parent
    // A folder whose parent is already the target is left untouched, and its desiredPosition is
    // ignored.
    if (oldParent == targetFolder) return
    oldParent.excludeFolder(folderToMove, true)
    // Note: a folder does not store its path as a part of its state, but we need a path for all its data sources,
    // so in the very end, after the folder gets inserted into the tree, we need to adjust the path for all data sources
    // under this folder.
    folderToMove.assignParent(targetFolder)
    targetFolder.resurrectFolder(folderToMove, false, desiredPosition)
    assert(folderToMove.parent == targetFolder)
    assert(targetFolder.innerFolders.contains(folderToMove))
    // Every data source under the moved folder, at any depth, gets its groupName rewritten to
    // match the folder's new location.
    adjustDataSourcePaths(folderToMove)
  }

  private fun moveDataSource(targetFolder: DvFolder, dataSourceToMove: DataSourceNode, desiredPosition: Int) {
    // Data sources with no registered bush reference are skipped.
    val bushRef = getForest().getBushRef(dataSourceToMove) ?: return
    moveBushRef(targetFolder, bushRef, desiredPosition)
  }

  private fun moveBushRef(targetFolder: DvFolder, bushRefToMove: DvBushRef<DataSourceNode>, desiredPosition: Int) {
    val oldParent = bushRefToMove.parent
    if (oldParent == targetFolder) return
    // The reference is detached from its old parent before its parent is reassigned and it is
    // inserted at desiredPosition.
    oldParent.excludeBushRef(bushRefToMove, false)
    assert(!oldParent.getInnerBushRefList().contains(bushRefToMove))
    bushRefToMove.assignParent(targetFolder)
    targetFolder.resurrectBushRef(bushRefToMove, false, desiredPosition)
    assert(bushRefToMove.parent == targetFolder)
    assert(targetFolder.getInnerBushRefList().contains(bushRefToMove))
    // Note: if we are moving a data source to a different folder, we must change its path.
    (bushRefToMove.bush?.dataSource as? AbstractDataSource)?.let { ds ->
      val newPath = when (targetFolder) {
        is DvNiceFolder -> targetFolder.path
        is DvForestRootFolder -> null
      }
      ds.modify {
        ds.groupName = newPath
      }
    }
  }

  private fun checkForLoops(targetFolder: DvFolder, movingFolders: Set<DvArm>): Boolean {
    // Note: a folder cannot be moved inside itself.
    val targetPath = getForest().internalTree.pathToRoot(targetFolder)
    for (node in targetPath) {
      if (movingFolders.contains(node)) {
        return true
      }
    }
    return false
  }

  override fun canShiftFolders(foldersToShift: Collection<DvNiceFolder>, direction: ShiftDirection): Boolean {
    // All folders must share one parent; an empty collection or folders with different parents
    // give null, and the answer is false.
    val parent = foldersToShift.asSequence().map { it.parent }.distinct().singleOrNull() ?: return false
    val folders = ArrayList(foldersToShift)
    if (folders.size > 1) {
      folders.sortWith(DvForestActionServiceImplCanShiftFoldersInlinedSortByClosure())
    }
    // Non-contiguous selections cannot be shifted; for example, positions 2, 3 and 5 give a span
    // of 4 for 3 folders, so the result is false.
    if (positionsAreHuggerMugger(folders)) {
      return false
    }
    when (direction) {
      ShiftDirection.shiftSiblingsUp -> return folders.first().position >= 1
      // Shifting down requires a sibling below the last selected folder, that is, a last position
      // below size - 1.
      ShiftDirection.shiftSiblingsDown -> return folders.last().position < parent.innerFolders.size - 1
      ShiftDirection.shiftLevelUp -> return parent is DvNiceFolder
      // Shifting a level down needs a sibling above the first folder, because
      // shiftFoldersLevelDown makes that sibling the new parent.
      ShiftDirection.shiftLevelDown -> return folders.first().position > 0
    }
  }

  override fun canShiftDataSources(dsToShift: Collection<DataSourceNode>, direction: ShiftDirection): Boolean {
    // If any data source has no bush reference, the sizes differ and the shift is refused.
    val bushes = dsToShift.mapNotNull { getForest().getBushRef(it) }
    if (bushes.size != dsToShift.size) {
      return false
    }
    val parent = bushes.asSequence().map { it.parent }.distinct().singleOrNull() ?: return false
    when (direction) {
      // The bushes are taken in input order here; they are neither sorted nor checked for gaps.
      ShiftDirection.shiftSiblingsUp -> return bushes.first().position >= 1
      ShiftDirection.shiftSiblingsDown -> return bushes.last().position < parent.getInnerBushRefList().size - 1
      ShiftDirection.shiftLevelUp -> return parent is DvNiceFolder
      // Shifting data sources a level down needs an inner folder, because shiftBushesLevelDown
      // moves them into the parent's last inner folder.
      ShiftDirection.shiftLevelDown -> return parent.hasInnerFolders
    }
  }

  /** The input collection `nodes` is expected to either (1) contain only [DvNiceFolder], or (2) contain only [DataSourceNode].  */
  fun shiftNodes(nodes: Collection<BasicNode>, direction: ShiftDirection) {
    if (nodes.isEmpty()) return
    // A mixed collection matches neither branch and is ignored; the empty case has already
    // returned, so at most one branch runs.
    if (nodes.all { it is DvNiceFolder }) {
      val folders = nodes.filterIsInstance<DvNiceFolder>()
      shiftFolders(folders, direction)
    }
    if (nodes.all { it is DataSourceNode }) {
      // Data sources without a bush reference are dropped and the rest are shifted, whereas
      // shiftDataSources refuses the whole request in that case.
      val bushes = nodes.asSequence()
        .filterIsInstance<DataSourceNode>()
        .mapNotNull { getForest().getBushRef(it) }
        .toList()
      shiftBushes(bushes, direction)
    }
  }

  override fun shiftFolders(foldersToShift: Collection<DvNiceFolder>, direction: ShiftDirection) {
    val folders = ArrayList(foldersToShift)
    val n = folders.size
    if (n == 0) return

    getForest().modifyTree {
      var parent = folders.first().parent
      // Positions are normalized before they are read for the range checks below.
      parent.fixFoldersPositions()

      if (n >= 2) {
        // Check that all folders have the same parent.
        if (folders.any { it.parent != parent }) {
          // return@modifyTree leaves only the modification block, so the notification below is
          // still sent.
          return@modifyTree
        }
        // After sorting by position, the first and last entries bound the selected range.
        folders.sortWith(DvForestActionServiceImplFolderPositionComparator())
        // Check that there are no "huggers-mugger".
        if (positionsAreHuggerMugger(folders)) {
          return@modifyTree
        }
      }

      val familySize = parent.innerFolders.size
      val firstPosition = folders.first().position
      val lastPosition = folders.last().position
      when (direction) {
        // shiftInnerFolders receives the start position and the count; for example, shifting
        // folders at positions 2 and 3 up passes (2, 2).
        ShiftDirection.shiftSiblingsUp -> if (firstPosition >= 1) parent.shiftInnerFolders(firstPosition, n, direction)
        ShiftDirection.shiftSiblingsDown -> if (lastPosition < familySize - 1) parent.shiftInnerFolders(firstPosition, n, direction)
        ShiftDirection.shiftLevelUp -> if (parent is DvNiceFolder) shiftFoldersLevelUp(parent, folders)
        // The first folder needs a sibling above it, which becomes the new parent.
        ShiftDirection.shiftLevelDown -> if (firstPosition > 0) shiftFoldersLevelDown(parent, folders)
      }
    }

    notifyThatTheTreeWasChanged(true, folders)
  }

  private fun shiftFoldersLevelUp(currentParent: DvNiceFolder, foldersToShift: List<DvNiceFolder>) {
    val granny = currentParent.parent
    granny.fixFoldersPositions()
    // The shifted folders are placed right after their old parent in its parent; for example, if
    // the old parent sits at position 1, two shifted folders go to positions 2 and 3.
    val newPosition = currentParent.position + 1

    // Exclude `foldersToShift` one by one from `currentParent`, starting with the last folder,
    // and inserting them into `granny` one by one, starting with the first.
    // Let's do it in this crazy manner, so the positions of `foldersToShift` will not change in `currentParent`
    // while the folders are still there.

    foldersToShift.asReversed().forEach { f -> currentParent.excludeFolder(f, true) }
    foldersToShift.forEachIndexed { index, f ->
      f.assignParent(granny)
      // The insertion positions increase with the index, so the folders keep their relative order.
      granny.resurrectFolder(f, false, newPosition + index)
    }
    assert(foldersToShift.all { it.parent == granny })
    assert(foldersToShift.all { granny.innerFolders.contains(it) })
    // Adjusting from the new parent rewrites paths in its whole subtree, which includes the moved
    // folders.
    adjustDataSourcePaths(granny)
  }

  private fun shiftFoldersLevelDown(currentParent: DvFolder, foldersToShift: List<DvNiceFolder>) {
    if (foldersToShift.isEmpty()) {
      return
    }
    // The new parent is the sibling immediately above the first folder; for example, a first
    // position of 3 selects the folder at position 2.
    val newParentPosition = foldersToShift.first().position - 1
    assert(newParentPosition >= 0)
    val newParent = currentParent.innerFolders[newParentPosition]
    // Starting with the last, `exclude` the `foldersToShift` from `currentParent`.
    foldersToShift.asReversed().forEach { f -> currentParent.excludeFolder(f, true) }
    foldersToShift.forEach { f ->
      f.assignParent(newParent)
      // No position is given, so where the folders land inside the new parent is left to
      // resurrectFolder.
      newParent.resurrectFolder(f, false)
    }

    assert(foldersToShift.all { it.parent == newParent })
    assert(foldersToShift.all { newParent.innerFolders.contains(it) })
    adjustDataSourcePaths(newParent)
  }

  override fun shiftDataSources(dsToShift: Collection<DataSourceNode>, direction: ShiftDirection) {
    val bushesToShift = dsToShift.mapNotNull { getForest().getBushRef(it) }
    // Data sources are shifted only when every one of them has a bush reference.
    if (bushesToShift.size != dsToShift.size) {
      return
    }
    shiftBushes(bushesToShift, direction)
  }

  fun shiftBushes(bushesToShift: Collection<DvBushRef<DataSourceNode>>, direction: ShiftDirection) {
    val bushes = ArrayList(bushesToShift)
    val n = bushes.size
    if (n == 0) return
    // The parent is read before modifyTree and before positions are normalized; it is compared
    // against each bush's parent below.
    val parent = bushes.first().parent
    getForest().modifyTree {
      // Bush positions are normalized before they are read for the checks below.
      parent.fixBushesPositions()

      if (n >= 2) {
        // Check that all data sources have the same parent.
        if (bushes.any { it.parent != parent }) {
          // Only the modification block is exited, so the notification below still fires.
          return@modifyTree
        }
        bushes.sortWith(DvForestActionServiceImplBushPositionComparator())
        if (positionsAreHuggerMugger(bushes)) {
          return@modifyTree
        }
      }

      val familySize = parent.getInnerBushRefList().size
      val firstPosition = bushes.first().position
      val lastPosition = bushes.last().position
      when (direction) {
        ShiftDirection.shiftSiblingsUp -> if (firstPosition >= 1) parent.shiftInnerBushes(firstPosition, n, direction)
        ShiftDirection.shiftSiblingsDown -> if (lastPosition < familySize - 1) parent.shiftInnerBushes(firstPosition, n, direction)
        ShiftDirection.shiftLevelUp -> if (parent is DvNiceFolder) shiftBushesLevelUp(parent, bushes)
        ShiftDirection.shiftLevelDown -> if (parent.hasInnerFolders) shiftBushesLevelDown(parent, bushes)
      }
    }
    // The selection is built from the bushes of the shifted references.
    val nodes = bushes.map { it.bush as DataSourceNode }
    notifyThatTheTreeWasChanged(true, nodes)
  }

  private fun shiftBushesLevelUp(currentParent: DvNiceFolder, bushesToShift: List<DvBushRef<DataSourceNode>>) {
    val granny = currentParent.parent
    granny.fixBushesPositions()
    // If the new parent already holds bush references, the shifted ones are inserted at indices 0,
    // 1 and so on, placing them first in input order; otherwise they are added without a position.
    // For example, two bushes moved into a parent that already has three land at 0 and 1.
    val insert = granny.hasInnerBushRefs

    // Exclude `bushesToShift` one by one from `currentParent`, starting with the last bush,
    // and inserting them into `granny` one by one, starting with the first.
    // Let's do it in this crazy manner, so the positions of `bushesToShift` will not change in `currentParent`
    // while the bushes are still there.

    bushesToShift.asReversed().forEach { b -> currentParent.excludeBushRef(b, false) }
    bushesToShift.forEachIndexed { index, b ->
      b.assignParent(granny)
      if (insert) granny.resurrectBushRef(b, leaf = false, desiredPosition = index)
      else granny.resurrectBushRef(b, false)
    }
    assert(bushesToShift.all { it.parent == granny })
    assert(bushesToShift.all { granny.getInnerBushRefList().contains(it) })
    // Each moved data source takes the path of its new parent.
    bushesToShift.forEach { b ->
      adjustBushPath(b)
    }
  }

  private fun shiftBushesLevelDown(currentParent: DvFolder, bushesToShift: List<DvBushRef<DataSourceNode>>) {
    if (bushesToShift.isEmpty()) {
      return
    }
    // The target is the parent's last inner folder; if there are no inner folders, nothing is
    // done.
    val newParent = currentParent.getInnerFolders().lastOrNull() ?: return

    // Exclude `bushesToShift` one by one from `currentParent`, starting with the last bush.
    // @see the comment to `shiftBushesLevelUp`.
    bushesToShift.asReversed().forEach { b -> currentParent.excludeBushRef(b, false) }

    // Insert `bushesToShift` into `newParent`, starting with the first.
    bushesToShift.forEach { b ->
      b.assignParent(newParent)
      // No position is given, so their placement inside the new folder is left to
      // resurrectBushRef.
      newParent.resurrectBushRef(b, leaf = false)
    }
    assert(bushesToShift.all { it.parent == newParent })
    assert(bushesToShift.all { newParent.getInnerBushRefList().contains(it) })
    // The paths of `bushesToShift` are adjusted to the new parent.
    bushesToShift.forEach { b -> adjustBushPath(b) }
  }

  /** True if there is some hugger-mugger (duplications or empty slots) with the positions. */
  private fun positionsAreHuggerMugger(nodes: List<DvArm>): Boolean {
    val n = nodes.size
    if (n < 2) {
      return false
    }
    // Only the span is compared to the count. For example, positions 4, 5 and 6 give 6 - 4 + 1 =
    // 3, which matches and is accepted, while 1, 1 and 2 give a span of 2 against 3 and are
    // rejected.
    val min = nodes.minOf { it.position }
    val max = nodes.maxOf { it.position }
    return (max - min + 1) != n
  }

  override fun renameFolder(folder: DvNiceFolder, newName: String, focus: Boolean) {
    // The name is cleaned like a new folder's name, but a blank result makes the rename a silent
    // no-op with no notification.
    val theNewName = newName.replace('/', ' ').trim()
    if (theNewName.isEmpty()) {
      return
    }
    getForest().modifyTree {
      folder.rename(theNewName)
      // The data-source paths are rewritten inside the same modification block as the rename.
      adjustDataSourcePaths(folder)
    }
    notifyThatTheTreeWasChanged(focus, setOf(folder))
  }

  private fun adjustDataSourcePaths(startWithFolder: DvFolder) {
    // The breadth-first traversal reaches bush references at every depth below the starting
    // folder.
    val bushRefs = getForest().internalTree.traverseBreadthFirst(startWithFolder).asSequence().filterIsInstance<DvBushRef<DataSourceNode>>()
    for (br in bushRefs) {
      adjustBushPath(br)
    }
  }

  private fun adjustBushPath(br: DvBushRef<DataSourceNode>) {
    // The path is taken from the reference's current parent, so it must run after the reference
    // has been reattached.
    val path = br.parent.path
    (br.bush?.dataSource as? AbstractDataSource)?.let { ds ->
      ds.modify {
        ds.groupName = path
      }
    }
  }

  override fun deleteDataSources(dataSourcesToDelete: Collection<DataSourceNode>) {
    if (dataSourcesToDelete.isEmpty()) return
    // Open editors are matched against the data sources' uniqueId values.
    val idsToDelete = dataSourcesToDelete.mapTo(HashSet()) { it.uniqueId }

    // Close the opened files (if any) associated with the data sources that are being deleted.
    val fileEditorManager = FileEditorManager.getInstance(project)
    // Editors tied to a deleted data source are closed before the data source is removed.
    for (virtualFile in fileEditorManager.openFiles) {
      val fileDsId = DbVFSUtils.getDataSourceId(virtualFile) ?: continue
      if (fileDsId in idsToDelete) {
        fileEditorManager.closeFile(virtualFile)
      }
    }

    // Collect the associated console root folders (if they exist) to be deleted later.
    val scratchFoldersToDelete = ArrayList<VirtualFile>()
    // Console root directories are looked up before the data sources are removed and are deleted
    // only at the very end.
    for (dsn in dataSourcesToDelete) {
      val rawDS = dsn.dataSource
      DatabaseEditorHelper.getConsoleRootDir(rawDS as DasDataSource)?.let {
        if (it.isValid) {
          scratchFoldersToDelete.add(it)
        }
      }
    }

    // Delete the leaves (data sources)
    getForest().modifyTree {
      for (dsn in dataSourcesToDelete) {
        // Data sources without a bush reference skip the tree step but are still removed from
        // their manager below.
        val bushRef = getForest().getBushRef(dsn) ?: continue
        val p = bushRef.parent
        p.excludeBushRef(bushRef, true)
      }
    }

    for (dsn in dataSourcesToDelete) {
      val rawDS = dsn.dataSource
      val manager = DataSourceManager.byDataSource(project, rawDS)
      // A missing manager is logged as an error, and the remaining data sources are still
      // processed.
      if (manager == null) {
        Logger.getInstance(DvForestActionServiceImpl::class.java).error("Cannot find DataSourceManager for data source " + rawDS.name)
        continue
      }
      manager.removeDataSource(rawDS)
    }

    // Delete the console root folders (if any) associated with those deleted data sources.
    for (folder in scratchFoldersToDelete) {
      // Validity is checked again because the directory may have become invalid since it was
      // collected.
      if (folder.isValid) {
        try {
          folder.delete(this)
        }
        catch (e : Throwable) {
          // A failure on one folder is logged as a warning, and the remaining folders are still
          // deleted.
          Logger.getInstance(DvForestActionServiceImpl::class.java).warn("Could not delete scratch folder " + folder.getPath(), e)
        }
      }
    }
  }

  override fun restoreDeletedDataSources(dataSourcesToRestore: Collection<DataSourceNode>) {
    if (dataSourcesToRestore.isEmpty()) return
    for (dsn in dataSourcesToRestore) {
      val rawDS = dsn.dataSource
      val manager = DataSourceManager.byDataSource(project, rawDS)
      if (manager == null) {
        Logger.getInstance(DvForestActionServiceImpl::class.java).error("Cannot find DataSourceManager for data source " + rawDS.name)
        continue
      }
      // Data sources are re-added to their managers before the forest is updated.
      manager.addDataSource(rawDS)
    }

    getForest().modifyTree {
      for (dsn in dataSourcesToRestore) {
        // Data sources whose bush is already registered in the forest are left where they are.
        if (!getForest().isBushRegistered(dsn)) {
          // No worries, the underlying data source will be sent to its own folder.
          val folderPath = dsn.dataSource.groupName?.trim()?.takeIf { it.isNotEmpty() }
          val nodeToNodeToInsert = if (folderPath == null) getForest().root
          else getForest().ensureFolderPath(folderPath.split("/").toTypedArray())
          nodeToNodeToInsert.createNewInnerBush(dsn)
        }
      }
    }
  }

  override fun deleteForestNodes(forestNodesToDelete: DvForestActionService.DeletingForestNodes) {
    val foldersToDelete = forestNodesToDelete.deletedFolders
    val dataSourcesToDelete = forestNodesToDelete.deletedDataSources
    if (foldersToDelete.isEmpty() && dataSourcesToDelete.isEmpty()) return
    // Data sources are deleted before folders, so the nested-data-source check in deleteFolders
    // runs after those data sources have been removed from the tree.
    if (dataSourcesToDelete.isNotEmpty()) deleteDataSources(dataSourcesToDelete)
    if (foldersToDelete.isNotEmpty()) deleteFolders(foldersToDelete, true, true)
  }

  override fun resurrectDeletedForestNodes(forestNodesToResurrect: DvForestActionService.DeletingForestNodes) {
    val foldersToResurrect = forestNodesToResurrect.deletedFolders
    val dataSourcesToRestore = forestNodesToResurrect.deletedDataSources
    if (foldersToResurrect.isEmpty() && dataSourcesToRestore.isEmpty()) return
    // Folders are restored first, without focus, and a single notification below selects both the
    // folders and the data sources.
    if (foldersToResurrect.isNotEmpty()) resurrectFolders(foldersToResurrect, false)
    if (dataSourcesToRestore.isNotEmpty()) restoreDeletedDataSources(dataSourcesToRestore)
    notifyThatTheTreeWasChanged(true, foldersToResurrect + dataSourcesToRestore)
  }

  fun notifyThatTheTreeWasChanged(focus: Boolean, nodesToSelect: Collection<BasicNode>) {
    // The structure service is told about the change before the view is refreshed with the new
    // selection.
    getStructureService().onFoldersChanged()
    project.service<DatabaseViewService>().refreshTree(focus, nodesToSelect)
  }
}
