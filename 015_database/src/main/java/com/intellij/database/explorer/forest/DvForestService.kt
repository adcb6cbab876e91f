package com.intellij.database.explorer.forest

import com.intellij.database.dataSource.AbstractDataSource
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.view.DataSourceNode
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * The forest of a project's explorer: its folders and its data sources in them. Folders come from the group names of the data
 * sources (paths such as `a/b`) and from the folders the user made; {@link #sync} brings it in line with the data sources.
 */
@Service(Service.Level.PROJECT)
class DvForestService(private val project: Project) {
  /** Something wrong in the forest, such as a data source whose folder could not be made. */
  data class Problem(val message: String)

  @get:JvmName("forestOf")
  val forest: DvForest<DataSourceNode> = DvForest()

  fun getForest(): DvForest<DataSourceNode> = forest

  /** The paths of the explorer's folders (the groups data sources are in), after a sync with the data sources. */
  fun listAllFolderPaths(): List<String> = sync().foldersTree.let { tree -> tree.traverseBreadthFirst(tree.root).mapNotNull { it.path } }

  /**
   * Adds the data sources of the project the forest lacks (into the folders of their group names), drops the ones gone and moves
   * the ones whose group name changed (e.g. by a paste of cut data sources) into the folder of their new group name.
   */
  fun sync(): DvForest<DataSourceNode> {
    val nodes = DbPsiFacade.getInstance(project).dataSources.mapNotNull { (it.delegate as? AbstractDataSource)?.node }
    val current = nodes.toSet()
    val stale = forest.internalTree.traverseDepthFirst().filterIsInstance<DvBushRef<*>>().filter { it.bush !in current }
    val missing = nodes.filter { !forest.isBushRegistered(it) }
    val moved = nodes.mapNotNull { forest.getBushRef(it) }.filter { it.parent.path != folderPathOf(it.bush!!) }
    if (stale.isEmpty() && missing.isEmpty() && moved.isEmpty()) return forest
    forest.modifyTree {
      stale.forEach { it.parent.excludeBushRef(it, true) }
      for (dsn in missing) folderOf(dsn).createNewInnerBush(dsn)
      for (ref in moved) {
        val folder = folderOf(ref.bush!!)
        ref.parent.excludeBushRef(ref, false)
        ref.assignParent(folder)
        folder.resurrectBushRef(ref, false)
      }
    }
    return forest
  }

  private fun folderPathOf(dsn: DataSourceNode): String? = dsn.groupName?.trim()?.takeIf { it.isNotEmpty() }

  private fun folderOf(dsn: DataSourceNode) = folderPathOf(dsn)?.let { forest.ensureFolderPath(it.split('/').toTypedArray()) } ?: forest.root

  fun convertVisibleNodesToArms(nodes: Collection<BasicNode>): List<DvArm> = forest.convertVisibleNodesToArms(nodes)
}
