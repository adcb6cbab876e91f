/*
 * Supplies the icon of the data source mapped to an SQL file, or null to defer to other icon
 * sources.
 */
package com.intellij.database.console.queryFiles

import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl
import com.intellij.database.settings.QueryFileAppSettings
import com.intellij.ide.FileIconProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.sql.SqlFileType
import javax.swing.Icon

class QueryFileIconProvider : FileIconProvider {
  override fun getIcon(file: VirtualFile, flags: Int, project: Project?): Icon? {
    // Each early return yields null: no project, the data-source icon setting off, a non-SQL file,
    // or no mapped data source.
    if (project == null || !QueryFileAppSettings.getInstance().useDataSourceIcon) return null
    if (file.fileType !is SqlFileType) return null

    val dataSourcePerFileMapping = DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, file) ?: return null
    return dataSourcePerFileMapping.icon
  }
}
