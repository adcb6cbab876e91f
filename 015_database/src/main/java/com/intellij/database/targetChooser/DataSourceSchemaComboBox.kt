/*
 * Builds a combo box whose entries are every schema of every data source in the project's storage,
 * skipping MongoDB schemas. Each entry is a DataSourceTargetItem drawn by
 * DataSourceTargetItemRenderer.
 */
package com.intellij.database.targetChooser

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.model.ObjectKind
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.ide.ui.laf.darcula.ui.DarculaComboBoxUI
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox

import javax.swing.DefaultComboBoxModel

class DataSourceSchemaComboBox(project: Project) : ComboBox<DataSourceTargetItem>() {
  init {
    setSwingPopup(false)

    val storage = DataSourceStorage.getProjectStorage(project)
    // Only namespaces inside each data source's introspection scope are considered, then narrowed
    // to schemas.
    val targets = storage.dataSources.flatMap { ds ->
      DbImplUtilCore.getNamespaces(ds, DbImplUtil.getIntrospectionScope(ds))
        .filter { it.kind == ObjectKind.SCHEMA && !DbImplUtil.getDbms(it).eq(Dbms.MONGO) }
        .map { DataSourceTargetItem(ds, ds.uniqueId, ObjectPaths.of(it), project) }
    }

    setModel(DefaultComboBoxModel<DataSourceTargetItem>(targets.toTypedArray()))
    setRenderer(DataSourceTargetItemRenderer(project))
    // Index -1 leaves the box with no selection until the user picks a target.
    setSelectedIndex(-1)

    putClientProperty(DarculaComboBoxUI.PAINT_VERTICAL_LINE, true)
  }
}
