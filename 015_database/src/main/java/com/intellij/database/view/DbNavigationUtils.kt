/*
 * Top-level helpers open database elements in editors: in source navigation, and in data or
 * composite table editors built on an OpenDataFileDescriptor. The composite descriptor wraps the
 * data descriptor. It is null when the composite editor is disabled or no table data file is
 * found, and that null is exactly what canOpenInCompositeEditor tests.
 */
package com.intellij.database.view

import com.intellij.database.DbModelRegistry
import com.intellij.database.Dbms
import com.intellij.database.editor.DatabaseCompositeTableEditorDescriptor
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.editor.OpenDataFileDescriptor
import com.intellij.database.editor.OpenStructureFileDescriptor
import com.intellij.database.editor.isCompositeEditorEnabled
import com.intellij.database.model.DasColumn
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DbElement
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DdlBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.TriConsumer

/**
 * Delegates to SourceNavigationImpl, which does the navigation once started.
 */
fun navigateToSource(dbElement: DbElement, virtualFile: VirtualFile, requestFocus: Boolean) {
  val navigationImpl = SourceNavigationImpl(dbElement, virtualFile, requestFocus)
  navigationImpl.start()
}

fun canOpenInCompositeEditor(project: Project, basicElement: BasicElement): Boolean =
  createCompositeFileDescriptor(project, basicElement) != null

/**
 * Opens the composite descriptor's file through a structure file descriptor, requesting focus. It
 * returns false when no descriptor can be built.
 */
fun openInCompositeEditor(project: Project, basicElement: BasicElement): Boolean {
  val fileDescriptor = createCompositeFileDescriptor(project, basicElement) ?: return false
  val structureFileDescriptor = OpenStructureFileDescriptor(project, fileDescriptor.file)
  structureFileDescriptor.navigate(true)
  return true
}

fun createDataFileDescriptor(
  element: DbElement,
  columnNames: Array<String>? = null,
  filterCondition: TriConsumer<DdlBuilder, List<DasColumn>, Dbms>? = null,
): OpenDataFileDescriptor? {
  // A column given without explicit column names passes its own name as the column list.
  val columnNames = if (columnNames == null && element.kind == ObjectKind.COLUMN) arrayOf(element.name) else columnNames
  // Availability and the file lookup use the adjusted element, while the project and column names
  // still come from the original element.
  val dbElement = DbNavigationUtils.adjustForDataNavigation(element)
  if (!DatabaseEditorHelper.isTableDataAvailable(dbElement)) return null
  val file = DbImplUtil.findDataVirtualFile(dbElement, false) ?: return null
  return OpenDataFileDescriptor(element.project, file, columnNames, null, null, filterCondition)
}

private fun createCompositeFileDescriptor(project: Project, basicElement: BasicElement): DatabaseCompositeTableEditorDescriptor? {
  // Null when the project has no registry service or the basic element maps to no DbElement.
  val dbRegistry = project.getService(DbModelRegistry::class.java) ?: return null
  val element = dbRegistry.findDbElement(basicElement) ?: return null
  return createCompositeFileDescriptor(element)
}

fun createCompositeFileDescriptor(element: DbElement): DatabaseCompositeTableEditorDescriptor? {
  // The setting is checked first, so no data file lookup happens while the composite editor is
  // disabled.
  if (!isCompositeEditorEnabled()) return null
  val dataFileDescriptor = createDataFileDescriptor(element) ?: return null
  return DatabaseCompositeTableEditorDescriptor(dataFileDescriptor)
}
