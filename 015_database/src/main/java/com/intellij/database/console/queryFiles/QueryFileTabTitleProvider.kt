/*
 * Builds the editor tab title for SQL files, and for JavaScript files that DbVFSUtils reports as
 * attached to Mongo, using the title pattern from application settings. A null result from any
 * step leaves the platform's own title, the file name, in place.
 */
package com.intellij.database.console.queryFiles

import com.intellij.database.console.DataSourcePerFileMappings
import com.intellij.database.console.SearchPathStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.settings.QueryFileAppSettings
import com.intellij.database.vfs.DbVFSUtils
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.sql.SqlFileType

class QueryFileTabTitleProvider : EditorTabTitleProvider {
  /**
   * The file check runs before the settings check, and either one failing gives null.
   */
  override fun getEditorTabTitle(project: Project, file: VirtualFile): String? = when {
    !isSuitableForFile(project, file) -> null

    !QueryFileAppSettings.getInstance().usePatternForQueryFiles -> null

    else -> getQueryFileDisplayName(project, file)
  }

  private fun isSuitableForFile(project: Project, file: VirtualFile): Boolean {
    if (file.fileType is SqlFileType) return true

    // JavaScript files count only when they are attached to Mongo, so plain scripts keep their
    // file names.
    if (DbVFSUtils.getInstance().isJSAttachedToMongo(project, file)) return true

    // If file is neither SQL nor MongoDB one we don't need to make any calculations because file name will be used
    return false
  }

  private fun getQueryFileDisplayName(project: Project, virtualFile: VirtualFile): String? {
    // The mapping is read inside a blocking read action. A file with no mapped data source gets no
    // custom title.
    val lds = ReadAction.computeBlocking<LocalDataSource?, Nothing> {
      DataSourcePerFileMappings.getInstance(project).getMapping(virtualFile)
    } ?: return null
    // The local data source is resolved by its unique id to its DbPsiFacade counterpart, and the
    // title needs that counterpart.
    val dds = DbPsiFacade.getInstance(project).findDataSource(lds.uniqueId) ?: return null
    // The selected search path may be null and is passed on unchanged to the pattern formatter.
    val searchPath = SearchPathStorage.getInstance(project).getSelectedSearchPath(virtualFile, lds)
    return QueryFileAppSettings.getQueryFileDisplayName(virtualFile.name, dds, searchPath)
  }
}
