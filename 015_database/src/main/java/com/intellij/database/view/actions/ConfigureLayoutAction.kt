package com.intellij.database.view.actions

import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.util.ObjectPaths
import com.intellij.database.view.contextDataSourceElements
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

/**
 * Configure Layout... (the explorer's menu, on one node of a local data source): opens [ConfigureLayoutDialog] on the node and keeps
 * the text under the node's path in the data source, which saves it with its settings.
 */
class ConfigureLayoutAction : DumbAwareAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = target(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val (dataSource, node) = target(e) ?: return
    val key = (node as? DasObject)?.let { ObjectPaths.of(it)?.displayName } ?: node.displayName
    val dialog = ConfigureLayoutDialog(project, dataSource, node, key)
    if (!dialog.showAndGet()) return
    dataSource.setLayoutConfigurationFor(key, dialog.configurationText)
    (DataSourceStorage.getProjectStorage(project).takeIf { dataSource in it.dataSources } ?: DataSourceStorage.getStorage())
      .updateDataSource(dataSource)
  }

  private fun target(e: AnActionEvent): Pair<LocalDataSource, BasicNode>? {
    val elements = e.contextDataSourceElements.single() ?: return null
    val dataSource = elements.dataSource as? LocalDataSource ?: return null
    return dataSource to (elements.asNodes().selection.singleOrNull() ?: return null)
  }
}
