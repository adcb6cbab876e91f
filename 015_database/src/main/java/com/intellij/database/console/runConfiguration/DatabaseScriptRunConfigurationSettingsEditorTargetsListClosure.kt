/*
 * A list of target items that also supplies each row's background from the project's database
 * colour settings for the item's data source node.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationSettingsEditor.TargetItem
import com.intellij.database.view.DatabaseColorManager
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import com.intellij.ui.list.ListCellBackgroundSupplier
import java.awt.Color

class DatabaseScriptRunConfigurationSettingsEditorTargetsListClosure internal constructor(
  private val editor: DatabaseScriptRunConfigurationSettingsEditor,
  model: CollectionListModel<TargetItem>
) : JBList<TargetItem>(model), ListCellBackgroundSupplier<TargetItem> {

  override fun getCellBackground(item: TargetItem?, row: Int): Color? {
    // Null when the item, its data source or its node is missing, or when no colour is set.
    return item?.ds?.node?.let { DatabaseColorManager.getEffectiveColorBunch(editor.project, it) }?.backgroundColor
  }
}
