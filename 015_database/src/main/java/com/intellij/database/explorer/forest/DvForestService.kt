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

  /** Adds the data sources of the project the forest lacks (into the folders of their group names) and drops the ones gone. */
  fun sync(): DvForest<DataSourceNode> {
    val nodes = DbPsiFacade.getInstance(project).dataSources.mapNotNull { (it.delegate as? AbstractDataSource)?.node }
    val current = nodes.toSet()
    val stale = forest.internalTree.traverseDepthFirst().filterIsInstance<DvBushRef<*>>().filter { it.bush !in current }
    val missing = nodes.filter { !forest.isBushRegistered(it) }
    if (stale.isEmpty() && missing.isEmpty()) return forest
    forest.modifyTree {
      stale.forEach { it.parent.excludeBushRef(it, true) }
      for (dsn in missing) {
        val path = dsn.groupName?.trim()?.takeIf { it.isNotEmpty() }
        val folder = if (path == null) forest.root else forest.ensureFolderPath(path.split('/').toTypedArray())
        folder.createNewInnerBush(dsn)
      }
    }
    return forest
  }

  fun convertVisibleNodesToArms(nodes: Collection<BasicNode>): List<DvArm> = forest.convertVisibleNodesToArms(nodes)
}
