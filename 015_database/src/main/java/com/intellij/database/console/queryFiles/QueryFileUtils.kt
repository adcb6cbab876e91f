/*
 * Finds the database element that a file points at. This is the element named by the file's
 * selected search path, or else the data source itself.
 */
package com.intellij.database.console.queryFiles

import com.intellij.database.console.SearchPathStorage
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

fun getDbElementForVirtualFile(project: Project, vFile: VirtualFile): DbElement? {
  // Returns null when no data source is mapped to the file, or when DbPsiFacade has no counterpart
  // for it.
  val lds = ReadAction.compute<LocalDataSource?, Throwable> {
    DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, vFile)
  } ?: return null

  val dds = DbPsiFacade.getInstance(project).findDataSource(lds.uniqueId) ?: return null
  val selectedSearchPath = SearchPathStorage.getInstance(project).getSelectedSearchPath(vFile, lds)
  // If no search path is selected, or its current element is not found, the data source itself is
  // returned.
  return selectedSearchPath?.let { dds.findElement(it.current) } ?: dds
}
