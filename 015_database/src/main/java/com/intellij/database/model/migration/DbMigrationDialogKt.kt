/*
 * Supports the migration dialog by locating tree nodes on screen and writing a migration model's
 * script into a SQL data source. updateSqlDataSource builds a creation task, filters its elements,
 * and passes them in breadth-first order to dump, whose file set it returns.
 */
@file:JvmName("DbMigrationDialogKt")

package com.intellij.database.model.migration

import com.intellij.database.actions.dump
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.diff.SchemaDiffCustomization
import com.intellij.database.view.ui.DatabaseScriptDialog
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.sql.database.SqlDataSource
import com.intellij.ui.treeStructure.Tree
import java.awt.Rectangle
import javax.swing.tree.TreePath
import org.jetbrains.annotations.TestOnly

/**
 * Yields null instead of failing when the path has no drawn bounds, and logs a warning that names
 * the last node.
 */
internal fun Tree.nodeBounds(path: TreePath): Rectangle? =
  getPathBounds(path).also {
    if (it == null) {
      logger<DbMigrationDialog>().warn("this node is not drawn: ${path.last()}")
    }
  }

/**
 * Throws ClassCastException if the last component is not a DbMigrationTreeModel.Node.
 */
internal fun TreePath.last() = lastPathComponent as DbMigrationTreeModel.Node

internal fun updateSqlDataSource(project: Project, ds: SqlDataSource, migrationModel: DbMigrationTreeModel): Set<VirtualFile> {
  val builder = DatabaseScriptDialog.prepareCreationTask(migrationModel.createTask())
  val customizations = SchemaDiffCustomization.EP.extensionList
  val base = builder.model.basicTraverser().withRoots(builder.elements)
    .filter { (it !is BasicTable || !it.isSystem) && !it.isAutoCreated }
  // Customizations run in extension-list order, and each one receives the previous result; with no
  // extensions the base filter is used unchanged.
  val elements = customizations.fold(base) { acc, customization -> customization.filterElementsBeforeGeneration(project, ds, acc) }.bfsTraversal()
  return dump(project, ds, builder.model, elements, false)
}

/**
 * This method should be used only by tests
 *
 * @see DatabaseScriptDialog.prepareCreationTask
 */
@TestOnly
fun updateSqlDataSourceFromTest(project: Project, ds: SqlDataSource, migrationModel: DbMigrationTreeModel): Set<VirtualFile> =
  updateSqlDataSource(project, ds, migrationModel)

/**
 * Show objects which don't have any changes in the diff
 */
const val SHOW_IDENTICAL_INITIAL_VALUE = false
