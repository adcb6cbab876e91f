/*
 * Button action that passes the LocalDataSource of every selected data source node to the
 * configurable's addNewDataSource, one call each.
 */
package com.intellij.database.view.ui.cloud.explorer

import java.awt.event.ActionEvent

import javax.swing.AbstractAction

internal class CloudDatabasesPanelAddSelectedAction(private val panel: CloudDatabasesPanel, name: String) : AbstractAction(name) {
  override fun actionPerformed(e: ActionEvent?) {
    with(panel) { myTree.getSelectedDataSources() }.forEach {
      panel.configurable.addNewDataSource(it)
    }
  }
}
