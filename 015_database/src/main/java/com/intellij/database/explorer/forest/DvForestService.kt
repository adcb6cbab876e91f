package com.intellij.database.explorer.forest

import com.intellij.database.BasicModelRegistry
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.view.DataSourceNode
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * The forest of a project's explorer: its folders and its data sources in them. Folders come from the group names of the data
 * sources (paths such as `a/b`) and from the folders the user made; {@link #sync} brings it in line with the data sources.
 */
@Service(Service.Level.PROJECT)
class DvForestService(private val project: Project) {
  /** Something wrong in the forest: its kind, the node it is about, what it is. */
  data class Problem(val type: ProblemType, val node: BasicNode, val text: String)

  enum class ProblemType(val displayName: String) {
    BROKEN_BUSH("Broken bushes"), FORGOTTEN("Data sources in no folder"), MISPLACED("Data sources out of their group's folder")
  }

  @get:JvmName("forestOf")
  val forest: DvForest<DataSourceNode> = DvForest()

  fun getForest(): DvForest<DataSourceNode> = forest

  /** The paths of the explorer's folders (the groups data sources are in), after a sync with the data sources. */
  fun listAllFolderPaths(): List<String> = sync().foldersTree.let { tree -> tree.traverseBreadthFirst(tree.root).mapNotNull { it.path } }

  /**
   * Adds the data sources of the project the forest lacks (into the folders of their group names), drops the ones gone and moves
   * the ones whose group name changed (e.g. by a paste of cut data sources) into the folder of their new group name; one sync at a
   * time (two at once would both add a data source the forest lacks).
   */
  @Synchronized
  fun sync(): DvForest<DataSourceNode> {
    val nodes = dataSourceNodes()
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

  /** What is wrong in the forest against the data sources of the project: what a sync mends. */
  fun selfInspect(): List<Problem> = forest.readTree {
    val nodes = dataSourceNodes()
    val refs = forest.internalTree.traverseDepthFirst().filterIsInstance<DvBushRef<*>>()
    refs.filter { !it.isValid || it.bush !in nodes }.map { Problem(ProblemType.BROKEN_BUSH, it, "${it.displayName} in ${it.parent.displayName}: no data source of the project") } +
    nodes.filter { !forest.isBushRegistered(it) }.map { Problem(ProblemType.FORGOTTEN, it, "${it.displayName}: in no folder") } +
    nodes.mapNotNull { forest.getBushRef(it) }.filter { it.parent.path != folderPathOf(it.bush!!) }
      .map { Problem(ProblemType.MISPLACED, it.bush!!, "${it.displayName} in ${it.parent.displayName}: its group is ${folderPathOf(it.bush!!)}") }
  }

  /** Mends what [selfInspect] finds. */
  fun recoverProblems() {
    sync()
  }

  /** Adds the data sources of the project that no folder holds, into the folders of their group names. */
  fun importRestDataSources() {
    val missing = dataSourceNodes().filter { !forest.isBushRegistered(it) }
    if (missing.isNotEmpty()) forest.modifyTree { for (dsn in missing) folderOf(dsn).createNewInnerBush(dsn) }
  }

  private fun dataSourceNodes(): List<DataSourceNode> = BasicModelRegistry.instance().listDataSourceNodesForProject(project)

  private fun folderPathOf(dsn: DataSourceNode): String? = dsn.groupName?.trim()?.takeIf { it.isNotEmpty() }

  private fun folderOf(dsn: DataSourceNode) = folderPathOf(dsn)?.let { forest.ensureFolderPath(it.split('/').toTypedArray()) } ?: forest.root

  fun convertVisibleNodesToArms(nodes: Collection<BasicNode>): List<DvArm> = forest.convertVisibleNodesToArms(nodes)
}
