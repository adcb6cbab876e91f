/*
 * Builds the database elements in an action event's context, grouped by data source, and caches
 * them for the event's update session. A tree selection is grouped as nodes, each resolving its
 * data source from the node or through the model registry. Otherwise the selected database
 * elements are grouped by their delegate data source. The event properties read their views from
 * the cached object.
 */
@file:JvmName("DbContextElementsKt")

package com.intellij.database.view

import com.intellij.database.DbModelRegistry
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.psi.DbElement
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.util.ObjectUtils
import com.intellij.util.containers.JBIterable

private val contextElementsKey = Key.create<Any>("DbContextElements")
/**
 * A null result is stored as ObjectUtils.NULL so that it is cached too, and the safe cast turns it
 * back into null.
 */
val AnActionEvent.contextElements: DbContextElements<*>? get() = updateSession.sharedData(contextElementsKey) {
  dataContext.computeContextElements() ?: ObjectUtils.NULL
}.let { it as? DbContextElements<*> }

val AnActionEvent.contextDataSourceElements: JBIterable<DbContextDataSourceElements<*>> get() =
  contextElements?.selection?.values?.let { JBIterable.from(it) } ?: JBIterable.empty()
val AnActionEvent.singleDsContextElements get() = contextElements?.singleDataSource

fun DataContext.computeContextElements(): DbContextElements<*>? {
  val project = getData(LangDataKeys.PROJECT) ?: return null
  return if (fromDatabaseTree()) computeContextElements(project, selectedNodesArray)
         else computeContextElements(project, selectedDbElementsIfNoSelectionInTheTreeAsList)
}

private fun computeContextElements(project: Project, nodes: Array<BasicNode>): DbContextElements<BasicNode>? {
  if (nodes.isEmpty()) return null
  val registry = project.service<DbModelRegistry>()
  // Nodes with no model, or whose model has no registered data source, share the null key.
  val grouped = nodes.groupBy { n ->
    when (n) {
      is DataSourceNode -> n.dataSource
      else -> n.model?.let { registry.findDataSource(it) }
    }
  }
  val byDs = LinkedHashMap<RawDataSource, DbContextDataSourceElements<BasicNode>>()
  // nodes without a data source
  var other = emptyList<BasicNode>()
  for ((ds, selection) in grouped) {
    if (ds == null) {
      // groupBy gives at most one null group, so assigning here instead of appending loses
      // nothing.
      other = selection
      continue
    }
    byDs[ds] = DbContextDataSourceElements(project, ds, selection)
  }
  return DbContextElements(project, byDs, other)
}

fun computeContextElements(project: Project, elements: Iterable<DbElement>): DbContextElements<DbElement>? {
  val withDs = elements.groupBy { it.dataSource.delegateDataSource }.mapValues { (ds, selection) ->
    DbContextDataSourceElements(project, ds, selection)
  }
  // An empty input gives null; other stays empty because each element carries its own data source.
  return if (withDs.isEmpty()) null else DbContextElements(project, withDs, emptyList())
}
