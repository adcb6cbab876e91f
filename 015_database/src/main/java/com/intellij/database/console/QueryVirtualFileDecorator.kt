/*
 * Adjusts how SQL and MongoJS query files and console files look in the project tree when they are
 * bound to a data source. overwriteDecoration replaces the text: a console shows its file name
 * plus the data source name in brackets, and a query file keeps its presentable text. Both then
 * pass through the shared private appendDecoration, where settings add the data source name and
 * background colour. The public appendDecoration only appends to existing text, and only for query
 * files.
 */
package com.intellij.database.console

import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasDataSource
import com.intellij.database.script.MongoJSFileType
import com.intellij.database.settings.QueryFileAppSettings
import com.intellij.database.vfs.DbVFSUtils
import com.intellij.database.view.DatabaseColorManager
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.sql.SqlFileType
import com.intellij.ui.SimpleTextAttributes

object QueryVirtualFileDecorator {
  fun overwriteDecoration(project: Project, file: VirtualFile, data: PresentationData) {
    if (!isQueryFile(file) && !(DbVFSUtils.isConsoleFile(file))) return

    val isConsole = DbVFSUtils.isConsoleFile(file)
    // Query files find their source through per-file mappings and consoles through DbVFSUtils; a
    // file with no source keeps its original presentation.
    val localDataSource: DasDataSource? = if (!isConsole) {
      DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, file)
    }
    else {
      DbVFSUtils.getDataSource(project, file)
    }
    if (localDataSource == null) return

    val presentableText = if (isConsole) file.getName() else data.getPresentableText()
    data.clearText()
    data.addText(presentableText, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    if (isConsole) {
      appendDataSourceName(localDataSource, data)
    }

    appendDecoration(project, file, localDataSource, data)
  }

  fun appendDecoration(project: Project, file: VirtualFile, data: PresentationData) {
    if (!isQueryFile(file)) return

    val localDataSource: LocalDataSource = DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, file) ?: return
    appendDecoration(project, file, localDataSource, data)
  }

  private fun appendDecoration(project: Project, file: VirtualFile, localDataSource: DasDataSource, data: PresentationData) {
    val settings = QueryFileAppSettings.getInstance()
    // The isQueryFile check keeps a console from getting the name twice, since overwriteDecoration
    // has already appended it.
    if (isQueryFile(file) && settings.showDataSourceNameInFilesTree) {
      appendDataSourceName(localDataSource, data)
    }
    if (settings.useDataSourceColorInFilesTree) {
      val bunch = DatabaseColorManager.getEffectiveColorBunch(project, file)
      // With no colour bunch, the current background is kept.
      val backgroundColor = bunch?.backgroundColor ?: data.background
      data.background = backgroundColor
    }
  }

  private fun appendDataSourceName(localDataSource: DasDataSource, data: PresentationData) {
    data.addText(" [" + localDataSource.getName() + "]", SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES)
  }

  private fun isQueryFile(file: VirtualFile): Boolean {
    // A console file is excluded even when its type is SQL.
    return (file.getFileType() is SqlFileType || file.getFileType() is MongoJSFileType) && !DbVFSUtils.isConsoleFile(file)
  }
}
