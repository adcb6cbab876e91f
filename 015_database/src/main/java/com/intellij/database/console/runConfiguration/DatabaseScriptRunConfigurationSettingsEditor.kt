package com.intellij.database.console.runConfiguration

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBTextArea
import com.intellij.util.ui.FormBuilder
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.ListSelectionModel

/**
 * The page of a script run configuration: what runs (the typed script, or the files one path a line) and the project's
 * data sources it runs against (the selected ones; a target's schema is kept as it was set).
 */
class DatabaseScriptRunConfigurationSettingsEditor(val project: Project, createConfiguration: () -> DatabaseScriptRunConfiguration)
  : SettingsEditor<DatabaseScriptRunConfiguration>() {

  /** A data source the script may run against, with the schema it runs in (a serialized object path) when one was set. */
  class TargetItem(val ds: LocalDataSource, var namespace: String?) {
    override fun toString(): String = ds.name
  }

  private val modeBox = ComboBox(DefaultComboBoxModel(DatabaseScriptRunConfigurationOptions.Mode.entries.toTypedArray()))
  private val textArea = JBTextArea(8, 60)
  private val filesArea = JBTextArea(4, 60)
  private val targetsModel = CollectionListModel<TargetItem>()
  private val targetsList = JBList(targetsModel).apply { selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION }

  override fun createEditor(): JComponent =
    FormBuilder.createFormBuilder()
      .addLabeledComponent(DatabaseBundle.message("run.configuration.script.mode"), modeBox)
      .addLabeledComponent(DatabaseBundle.message("run.configuration.script.text"), textArea)
      .addLabeledComponent(DatabaseBundle.message("run.configuration.script.files"), filesArea)
      .addLabeledComponent(DatabaseBundle.message("run.configuration.script.targets"), targetsList)
      .panel

  override fun resetEditorFrom(s: DatabaseScriptRunConfiguration) {
    val options = s.options
    modeBox.selectedItem = options.mode
    textArea.text = options.text ?: ""
    filesArea.text = options.files.joinToString("\n")
    val namespaces = options.targets.associate { it.dataSourceId to it.namespace }
    targetsModel.replaceAll(DataSourceStorage.getProjectStorage(project).dataSources.map { TargetItem(it, namespaces[it.uniqueId]) })
    targetsList.selectedIndices = targetsModel.items.indices.filter { targetsModel.items[it].ds.uniqueId in namespaces }.toIntArray()
  }

  override fun applyEditorTo(s: DatabaseScriptRunConfiguration) {
    val options = s.options
    options.mode = modeBox.selectedItem as DatabaseScriptRunConfigurationOptions.Mode
    options.text = textArea.text.ifEmpty { null }
    options.files = filesArea.text.lines().map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
    options.targets = targetsList.selectedValuesList.map { DatabaseScriptRunConfigurationOptions.Target(it.ds.uniqueId, it.namespace) }.toMutableList()
  }
}
