/*
 * Appends an object path to a list cell and, where the path does not name an object of the
 * dialect's search-path kind, adds the current namespace. appendCurrentNamespace walks down from a
 * parent through the namespaces marked current until it reaches that kind.
 */
package com.intellij.database.targetChooser

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamespaceOwner
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes

fun ColoredListCellRenderer<*>.appendPath(ds: LocalDataSource?, dsId: String, path: ObjectPath?, project: Project,
                                          attributes: SimpleTextAttributes) {
  // spKind is null when the dialect is unknown or has no search-path kind, and then only the path
  // itself is shown.
  val spKind = ds?.let { DbImplUtil.getDatabaseDialect(it)?.searchPathObjectKind }
  val dbDs = DbPsiFacade.getInstance(project).findDataSource(dsId)
  if (path != null) {
    append(path.displayName, attributes)
    // The fold is true if any path segment already has spKind; for example, with spKind schema and
    // a path naming only a database, it is false, so the database's current schema is appended.
    if (spKind != null && !path.reduce(false) { res, p -> res || p.kind == spKind }) {
      // If the path does not resolve to a namespace owner, model is null and an error-styled
      // unknown-target message follows.
      val model = dbDs?.let { ds -> DbSqlUtilCore.findElement(ds, path)?.delegate } as? BasicNamespaceOwner
      appendCurrentNamespace(model, spKind)
    }
  } else if (spKind != null) {
    // Without a path, the search starts from the model root.
    val model = ds?.model as? BasicModel
    appendCurrentNamespace(model?.root, spKind)
  }
}

private fun ColoredListCellRenderer<*>.appendCurrentNamespace(parent: BasicNamespaceOwner?, spKind: ObjectKind) {
  val cur = parent?.namespaces?.firstOrNull { it.isCurrent }
  // No dot is written after the root, since the root's name is not printed.
  if (parent != null && parent !is BasicRoot) {
    append(".", SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
  }
  if (cur == null) {
    append(DatabaseBundle.message("DatabaseScriptRunConfigurationSettingsEditor.unknown.target"), SimpleTextAttributes.ERROR_ATTRIBUTES)
  }
  else {
    append(cur.name, SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
    // Recursion continues until a current namespace of spKind is found, or one that owns no
    // namespaces.
    if (cur.kind != spKind && cur is BasicNamespaceOwner) {
      appendCurrentNamespace(cur, spKind)
    }
  }
}
