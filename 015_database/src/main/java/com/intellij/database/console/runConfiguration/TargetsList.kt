/*
 * List of targets for the settings editor. Each row is tinted with the background colour
 * configured for its target's data source node in the project.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationSettingsEditor.TargetItem
import com.intellij.database.view.DatabaseColorManager
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import com.intellij.ui.list.ListCellBackgroundSupplier

import java.awt.Color

class TargetsList(private val editor: DatabaseScriptRunConfigurationSettingsEditor, model: CollectionListModel<TargetItem>) : JBList<TargetItem>(model), ListCellBackgroundSupplier<TargetItem> {
  override fun getCellBackground(item: TargetItem?, row: Int): Color? {
    // A null item, data source or node gives null, so the row keeps the default background.
    return item?.ds?.node?.let { DatabaseColorManager.getEffectiveColorBunch(editor.project, it) }?.backgroundColor
  }
}
