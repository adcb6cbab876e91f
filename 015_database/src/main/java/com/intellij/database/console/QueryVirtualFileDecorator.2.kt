package com.intellij.database.console

import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl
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
    // Only query files and console files are redecorated; all others keep their presentation.
    if (!isQueryFile(file) && !DbVFSUtils.isConsoleFile(file)) return

    val consoleFile = DbVFSUtils.isConsoleFile(file)
    // Returns with the text untouched when no data source is mapped, so unmapped files keep their
    // default label.
    val dataSource = if (!consoleFile) {
      DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, file) as? DasDataSource
    }
    else {
      DbVFSUtils.getDataSource(project, file) as? DasDataSource
    } ?: return

    // Console files show their own file name instead of the current presentable text, since the
    // text is rebuilt from scratch.
    val presentableText = if (consoleFile) file.name else data.presentableText
    data.clearText()
    data.addText(presentableText, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    // Console files always get the data source name; query files get it only when the setting
    // allows.
    if (consoleFile) {
      appendDataSourceName(dataSource, data)
    }
    appendDecoration(project, file, dataSource, data)
  }

  fun appendDecoration(project: Project, file: VirtualFile, data: PresentationData) {
    if (!isQueryFile(file)) return
    // The mapped data source is cast unchecked, so a mapping that is not a DasDataSource throws
    // here.
    val dataSource = DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, file) ?: return
    appendDecoration(project, file, dataSource as DasDataSource, data)
  }

  private fun appendDecoration(project: Project, file: VirtualFile, dataSource: DasDataSource, data: PresentationData) {
    val instance = QueryFileAppSettings.getInstance()
    if (isQueryFile(file) && instance.showDataSourceNameInFilesTree) {
      appendDataSourceName(dataSource, data)
    }
    if (instance.useDataSourceColorInFilesTree) {
      val bunch = DatabaseColorManager.getEffectiveColorBunch(project, file)
      // Without a color bunch, the current background is kept.
      val color = bunch?.getBackgroundColor() ?: data.background
      data.background = color
    }
  }

  private fun appendDataSourceName(dataSource: DasDataSource, data: PresentationData) =
    data.addText(" [" + dataSource.name + "]", SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES)

  private fun isQueryFile(file: VirtualFile): Boolean =
    (file.fileType is SqlFileType || file.fileType is MongoJSFileType) && !DbVFSUtils.isConsoleFile(file)
}
