/*
 * Hides the selected namespaces by marking them invisible in the data sources that own them.
 * enabled refuses any selection that contains the current PostgreSQL database. doIt walks every
 * data source in the project storage and, for each one whose model is a key of the selection,
 * passes that model's selected namespaces to DataSourceUtil.setNamespacesVisible with false. cast
 * keeps only namespace nodes.
 */
package com.intellij.database.actions

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.util.DataSourceUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.util.containers.MultiMap

class HideSchemasAction : BasicElementAction<BasicNamespace>() {
  override fun getExpandGroupItems(): Boolean {
    return false
  }

  override fun enabled(selection: MultiMap<BasicModel, BasicNamespace>): Boolean {
    // A single current PostgreSQL database anywhere in the selection disables the whole action,
    // even when other namespaces are selected.
    return selection.values().none {
      it.kind == ObjectKind.DATABASE && it.isCurrent && it.getModel()?.dbms == Dbms.POSTGRES
    }
  }

  override fun doIt(e: AnActionEvent, project: Project, selection: MultiMap<BasicModel, BasicNamespace>) {
    for (ds in DataSourceStorage.getProjectStorage(project).getDataSources()) {
      if (ds == null) continue
      val model = ds.getModel()
      // Data sources whose model is not a BasicModel, or has no selected namespaces, are skipped.
      if (model is BasicModel && selection.containsKey(model)) {
        DataSourceUtil.setNamespacesVisible(project, ds, selection.get(model), false)
      }
    }
  }

  override fun cast(node: BasicNode): BasicNamespace? {
    return node as? BasicNamespace
  }
}
