/*
 * Shows an SQL preview for an object editor panel. It reuses the base preview component and adds
 * the panel's own actions to it.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.model.DasDataSource
import com.intellij.database.model.RawDataSource
import com.intellij.database.util.SearchPath
import com.intellij.database.view.ui.SqlPreviewComponent
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.util.containers.ContainerUtil

class DbObjectPreviewComponent(private val myOwner: DbObjectEditorDialogPanelBase,
                               project: Project,
                               dataSource: RawDataSource?,
                               searchPath: SearchPath?,
                               onClose: Runnable?) : SqlPreviewComponent(project, dataSource, searchPath, "", false, onClose) {

  override fun createActions(delegate: DasDataSource): MutableList<AnAction> {
    // The owner's preview actions come first, followed by the base component's actions built for
    // the given data source.
    return ContainerUtil.concat(myOwner.createPreviewActions(), super.createActions(delegate))
  }
}
