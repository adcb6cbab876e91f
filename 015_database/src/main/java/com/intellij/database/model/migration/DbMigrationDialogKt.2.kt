@file:JvmName("DbMigrationDialogKt")

package com.intellij.database.model.migration

import com.intellij.database.actions.dump
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.diff.SchemaDiffCustomization
import com.intellij.database.view.ui.DatabaseScriptDialog
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.sql.database.SqlDataSource
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.containers.JBTreeTraverser
import javax.swing.tree.TreePath
import org.jetbrains.annotations.TestOnly

/**
 * Identical elements are hidden by default.
 */
const val SHOW_IDENTICAL_INITIAL_VALUE = false

/**
 * Returns null, after a warning, when the path has no bounds, for example when it is not drawn.
 */
fun Tree.nodeBounds(path: TreePath) = getPathBounds(path) ?: run { logger<DbMigrationDialog>().warn("this node is not drawn: ${path.last()}"); null }

/**
 * Throws ClassCastException if the last path component is not a migration tree node.
 */
fun TreePath.last() = lastPathComponent as DbMigrationTreeModel.Node

private fun updateSqlDataSource(project: Project, ds: SqlDataSource, migrationModel: DbMigrationTreeModel): Set<VirtualFile> {
  val dbDumper = DatabaseScriptDialog.prepareCreationTask(migrationModel.createTask())
  val customizers = SchemaDiffCustomization.EP.extensionList

  val originalElements: JBTreeTraverser<BasicElement> = dbDumper.model.basicTraverser().withRoots(dbDumper.elements)
    .filter { (it !is BasicTable || !it.isSystem) && !it.isAutoCreated }
  // Customizers apply in extension-list order, each receiving the previous result; with none
  // registered the original filtered traverser is used.
  val elements = customizers.fold(originalElements) { acc, cur -> cur.filterElementsBeforeGeneration(project, ds, acc) }.bfsTraversal()

  // The final argument is passed as false.
  return dump(project, ds, dbDumper.model, elements, false)
}

@TestOnly
fun updateSqlDataSourceFromTest(project: Project, ds: SqlDataSource, migrationModel: DbMigrationTreeModel): Set<VirtualFile> {
  return updateSqlDataSource(project, ds, migrationModel)
}
