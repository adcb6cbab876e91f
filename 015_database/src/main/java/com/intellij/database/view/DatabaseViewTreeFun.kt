/*
 * Helpers for the database view tree that turn tree nodes and the current data-context selection
 * into data sources, database elements or simple checks on what is selected.
 */
package com.intellij.database.view

import com.intellij.database.DbModelRegistry
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicObjectNode
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.TreePath

/**
 * Object nodes resolve through the model registry, and data source nodes through it too while
 * their model root is loaded; otherwise the data source is looked up in the PSI facade by unique
 * id, and any other node kind gives null.
 */
fun getDbWrapperFor(node: BasicNode, modelRegistry: DbModelRegistry): DbElement? = when (node) {
  is BasicObjectNode<*> -> modelRegistry.findDbElement(node.extractObject())
  is DataSourceNode -> if (node.modelRoot != null) modelRegistry.findDbDataSource(node)
  else DbPsiFacade.getInstance(modelRegistry.project).findDataSource(node.uniqueId)
  else -> null
}


/**
 * Answers only when every selected node is a data source node backed by a LocalDataSource. The
 * `return null` inside the inline `buildList` leaves the whole function, so one other node, such
 * as a schema, makes the result null, and so does an empty selection.
 */
fun DataContext.getSelectedLocalDataSourcesIfOnly(): Collection<LocalDataSource>? {
  val selectedNodes = selectedNodesArray
  if (selectedNodes.isEmpty()) return null
  val list = buildList {
    for (node in selectedNodes) {
      if (node !is DataSourceNode) return null
      val ds = node.dataSource
      if (ds !is LocalDataSource) return null
      add(ds)
    }
  }
  return list.ifEmpty { null }
}

/** The local data source of the data source node in the path. */
fun findLocalDataSourceInPath(path: TreePath?): LocalDataSource? =
  path?.let { TreeUtil.findObjectInPath(it, DataSourceNode::class.java) }?.localDataSource

fun DataContext.isSelectedOneFolder() =
  selectedNodesArray.singleOrNull() is DvFolder
