/*
 * Decides when to offer creating data sources from the clipboard, and runs the import. The action
 * shows only in a database view toolbar, or in a database view popup when one folder is selected.
 * It is enabled only when the clipboard holds one of three kinds of content: the
 * serialized-settings flavor, a flavor whose MIME type names `DataSourceSettingsCapsule`, or plain
 * text that is not also offered as an image. When run, it hands the project to
 * `importDataSourcesFromClipboard`, which checks the content again before importing.
 */
package com.intellij.database.actions

import com.intellij.database.dataSource.DataSourceSerializedSettingsTransferable
import com.intellij.database.dataSource.DataSourceSettingsCapsule
import com.intellij.database.view.isSelectedOneFolder
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import java.awt.datatransfer.DataFlavor

class CreateDataSourceFromSettings : DumbAwareAction() {
  private companion object {
    /**
     * Matches the `class=` parameter that appears in the MIME type of a flavor carrying
     * `DataSourceSettingsCapsule`. This lets the action recognize such a flavor even when it is
     * not the `FLAVOR` constant itself.
     */
    val MIME_SUFFIX = "class=${DataSourceSettingsCapsule::class.qualifiedName}"
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val project = e.project
    if (project == null || !checkDestination(e)) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    // Checks run from most to least specific, and any one match enables the action.
    var enabled = false
    val t = getTransferableFromClipboard()
    if (t != null) {
      if (t.isDataFlavorSupported(DataSourceSerializedSettingsTransferable.FLAVOR)) {
        enabled = true
      }
      else {
        val transferDataFlavors = t.transferDataFlavors
        if (findOurFlavor(transferDataFlavors) != null) {
          enabled = true
        }
        else if (!t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
          if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            enabled = true
          }
        }
      }
    }

    e.presentation.setEnabledAndVisible(enabled)
  }

  private fun checkDestination(e: AnActionEvent): Boolean {
    // On the toolbar the action needs no selection check, while the popup requires
    // `isSelectedOneFolder` to hold for the data context.
    if (e.place.endsWith("DatabaseViewToolbar")) return true
    if (e.place.endsWith("DatabaseViewPopup")) {
      val dataContext = e.dataContext
      return dataContext.isSelectedOneFolder()
    }
    return false
  }

  private fun findOurFlavor(flavors: Array<DataFlavor>): DataFlavor? {
    for (flavor in flavors) {
      if (flavor.mimeType.contains(MIME_SUFFIX)) {
        return flavor
      }
    }
    return null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    importDataSourcesFromClipboard(project)
  }
}
