/*
 * Provides deletion of data sources and nice folders in the database explorer tree.
 * canDeleteElement reduces the selection to top nodes and accepts only data sources and folders,
 * where folders holding data sources depend on a flag. deleteElement sends folder-only selections
 * with no data source beneath to a direct folder command, and any other folders or data sources
 * through a confirming command.
 */
package com.intellij.database.explorer.actions

import com.intellij.database.BasicModelRegistry
import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.explorer.structure.DvDeleteFolders
import com.intellij.database.explorer.structure.DvDeleteForestNodes
import com.intellij.database.explorer.structure.DvDeleteSingleEmptyFolder
import com.intellij.database.explorer.structure.DvForestCommand
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.selectedDataSources
import com.intellij.database.view.selectedNodes
import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class DvForestDeleteProvider(private val project: Project) : DeleteProvider {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun canDeleteElement(dataContext: DataContext): Boolean {
    // Fewer than two nodes skip the visible tree's filterTopNodes.
    val topNodes = collectAllSelectedNodes(dataContext).filterTopForestNodes()
    if (topNodes.isEmpty()) return false

    val allowDeleteFolder = DatabaseExplorerFlags.allowDropFolderWithDataSources()
    // Every top node must qualify, so one node of another type disables delete for the whole
    // selection.
    return topNodes.all {
      when (it) {
        is DataSourceNode -> true
        is DvNiceFolder -> allowDeleteFolder || !it.hasSelectedDataSource()
        else -> false
      }
    }
  }

  override fun deleteElement(dataContext: DataContext) {
    val nodes = collectAllSelectedNodes(dataContext)
    if (nodes.isEmpty()) return

    val selectedFolders = nodes.filterIsInstance<DvNiceFolder>()
    val dataSources = nodes.filterIsInstance<DataSourceNode>()
    // Only folders, none with a data source beneath, skip the confirmation; two empty folders, for
    // example, go to DvDeleteFolders.
    if (selectedFolders.isNotEmpty() && dataSources.isEmpty() && selectedFolders.none { it.hasSelectedDataSource() }) {
      selectedFolders.deleteFolders()
    } else if (selectedFolders.isNotEmpty() || dataSources.isNotEmpty()) {
      // Mixed selections, or folders holding data sources, use confirmAndDoIt.
      DvDeleteForestNodes(project, selectedFolders, dataSources).confirmAndDoIt()
    }
  }

  /**
   * Prefers selected tree nodes, else maps selected data sources to their nodes through
   * BasicModelRegistry, and gives an empty list when neither exists.
   */
  private fun collectAllSelectedNodes(dataContext: DataContext): Collection<BasicNode> {
    val nodes = dataContext.selectedNodes.toList()
    if (nodes.isNotEmpty()) return nodes

    val dataSourceRaws = dataContext.selectedDataSources.toList()
    if (dataSourceRaws.isEmpty()) return emptyList()

    val registry = BasicModelRegistry.instance()
    return dataSourceRaws.map(registry::getDataSourceNode)
  }

  private fun Collection<BasicNode>.filterTopForestNodes(): Collection<BasicNode> {
    if (size < 2) return this
    return project.service<DvForestService>().forest.visibleTree.filterTopNodes(this)
  }

  private fun DvNiceFolder.hasSelectedDataSource(): Boolean {
    // True if the breadth-first walk from this folder through the visible tree meets any
    // DataSourceNode.
    return project.service<DvForestService>().forest.visibleTree.traverseBreadthFirst(this)
      .asSequence()
      .filterIsInstance<DataSourceNode>()
      .any()
  }

  private fun List<DvNiceFolder>.deleteFolders() {
    // Only a single empty folder gets DvDeleteSingleEmptyFolder; one non-empty folder or several
    // folders get DvDeleteFolders.
    val cmd: DvForestCommand = when {
      singleOrNull()?.isEmpty() == true -> DvDeleteSingleEmptyFolder(project, single())
      else -> DvDeleteFolders(project, this)
    }
    // Runs at once with doIt, unlike the confirmAndDoIt path.
    cmd.doIt()
  }
}
