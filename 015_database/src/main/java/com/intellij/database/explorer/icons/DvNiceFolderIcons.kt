/*
 * Looks up a folder's effective color bunch for this project and passes it to
 * DvNiceForderIconsProducer, which returns a cached colored folder icon; a folder with no
 * effective color gets null.
 */
package com.intellij.database.explorer.icons

import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.view.DatabaseColorManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

import javax.swing.Icon

/**
 * Project service providing colored icons for [DvNiceFolder].
 */
@Service(Service.Level.PROJECT)
internal class DvNiceFolderIcons(val project: Project) {
  fun getColoredIconForFolder(folder: DvNiceFolder): Icon? {
    val colorBunch = DatabaseColorManager.getEffectiveColorBunch(project, folder) ?: return null
    return DvNiceForderIconsProducer.getFolderIcon(colorBunch)
  }
}
