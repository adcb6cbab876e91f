/*
 * SQL preview component for an object editor panel, built with empty initial text and a false flag
 * passed to the base constructor. Its action list puts the owner panel's preview actions ahead of
 * the actions the base class creates for the data source.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.model.DasDataSource
import com.intellij.database.model.RawDataSource
import com.intellij.database.util.SearchPath
import com.intellij.database.view.ui.SqlPreviewComponent
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.util.containers.ContainerUtil

class DbObjectEditorDialogPanelBasePreviewComponent(val owner: DbObjectEditorDialogPanelBase, project: Project, dataSource: RawDataSource, searchPath: SearchPath?, onChange: Runnable) : SqlPreviewComponent(project, dataSource, searchPath, "", false, onChange) {
  override fun createActions(delegate: DasDataSource): MutableList<AnAction> {
    return ContainerUtil.concat(owner.createPreviewActions(), super.createActions(delegate))
  }
}
