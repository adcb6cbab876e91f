/*
 * Decorates the icons of SQL scratch files with the icon of their mapped data source. Any failed
 * check returns the incoming icon unchanged, so only mapped SQL scratch files are affected.
 */
package com.intellij.database.console.queryFiles

import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl
import com.intellij.database.settings.QueryFileAppSettings
import com.intellij.icons.AllIcons
import com.intellij.ide.FileIconPatcher
import com.intellij.ide.scratch.ScratchUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.sql.SqlFileType
import com.intellij.ui.LayeredIcon
import javax.swing.Icon

class QueryScratchFileIconPatcher : FileIconPatcher {

  override fun patchIcon(icon: Icon, file: VirtualFile, flags: Int, project: Project?): Icon {
    if (project == null || !QueryFileAppSettings.getInstance().useDataSourceIcon) return icon
    if (file.fileType !is SqlFileType) return icon
    // Only scratch files get the layered icon, and other SQL files keep the icon passed in.
    if (!ScratchUtil.isScratch(file)) return icon

    val dataSourcePerFileMapping = DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, file) ?: return icon
    // A mapped data source without an icon also leaves the original icon in place.
    val dataSourceIcon = dataSourcePerFileMapping.icon ?: return icon

    // The data source icon is the bottom layer, and the scratch marker is painted over it.
    return LayeredIcon.layeredIcon { arrayOf(dataSourceIcon, AllIcons.Actions.Scratch) }
  }
}
