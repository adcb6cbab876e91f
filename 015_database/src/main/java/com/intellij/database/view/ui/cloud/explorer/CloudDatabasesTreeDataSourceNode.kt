/*
 * Leaf tree node for one LocalDataSource, with no children. Its name is taken from the data source
 * at construction. createPresentation fills the base presentation through update, so both paths
 * show the data source's icon, its current name and the DBMS display name as tooltip.
 */
package com.intellij.database.view.ui.cloud.explorer

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

internal class CloudDatabasesTreeDataSourceNode(project: Project, private val dataSource: LocalDataSource) :
  AbstractTreeNode<LocalDataSource?>(project, dataSource) {

  init {
    myName = dataSource.name
  }

  override fun getChildren(): Collection<AbstractTreeNode<*>> {
    return listOf()
  }

  override fun createPresentation(): PresentationData {
    val presentation = super.createPresentation()
    update(presentation)
    return presentation
  }

  override fun update(presentation: PresentationData) {
    presentation.setIcon(dataSource.getIcon())
    presentation.setPresentableText(dataSource.getName())
    presentation.setTooltip(dataSource.getDbms().getDisplayName())
  }

}
